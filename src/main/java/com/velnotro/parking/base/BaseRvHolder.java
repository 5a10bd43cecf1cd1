/*
 * ViewHolder that caches child views by id, so getView calls findViewById once for each id that is
 * found.
 */
package com.velnotro.parking.base;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRvHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews=null;
    public BaseRvHolder(View itemView) {
        super(itemView);
        mViews=new SparseArray<>();
    }

    public <T> T getView(int resId){
        View v=mViews.get(resId);
        if(v==null){
            v=itemView.findViewById(resId);
            mViews.put(resId,v);
        }
        // The cast is unchecked; a wrong T fails where the caller assigns the result.
        return (T)v;
    }
}
