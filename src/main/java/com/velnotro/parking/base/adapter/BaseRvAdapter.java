/*
 * Generic RecyclerView adapter over a List<T>. Subclasses give a layout id per view type and fill
 * each row in convert, while this class wires item clicks, long clicks and clicks on chosen child
 * views. Listeners and type filters sit in fields read on every bind, so setter changes reach a
 * row on its next bind. Click callbacks, swipe-dismiss and drag-move subtract headerCount from
 * adapter positions to reach data indexes, and dismiss and move edit the list in place before
 * notifying.
 */
package com.velnotro.parking.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velnotro.parking.base.BaseRvHolder;
import com.velnotro.parking.base.view.itemtouch.IItemTouchHelperAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseRvAdapter<T> extends RecyclerView.Adapter<BaseRvHolder> implements IItemTouchHelperAdapter {

    protected Context context;
    /**
     * Leading adapter positions that are not data rows; subtracted in click callbacks,
     * onItemDismiss and onItemMove, but not in onBindViewHolder or getItemCount.
     */
    private int headerCount=0;
    protected List<T> data;
    public BaseRvAdapter(Context context) {
        data=new ArrayList<>();
        this.context=context;
    }

    /**
     * Keeps the caller's list itself, so remove, onItemDismiss and onItemMove change that list.
     */
    public BaseRvAdapter(Context context, List<T> data) {
        this.data= data;
        this.context=context;
    }

    /**
     * Removes the first element equal to t; if t is absent the list is unchanged, but all rows are
     * still redrawn.
     */
    public void remove(T t){
        data.remove(t);
        this.notifyDataSetChanged();
    }
    public void setHeaderCount(int count){
        this.headerCount=count;
    }

    @Override
    public BaseRvHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent still supplies
        // the layout params.
        View view=LayoutInflater.from(context).inflate(getLayoutViewId(viewType),parent,false);
        BaseRvHolder holder=new BaseRvHolder(view);
        // Hook that runs once per new holder, before any bind.
        viewCreated(holder,viewType);
        return holder;
    }
    public abstract int getLayoutViewId(int viewType);
    public void viewCreated(BaseRvHolder holder,int viewType){}
    public abstract void convert(BaseRvHolder holder,T t,int position);
    public void updateList(List<T> list){
        // Swaps in the reference without copying, then redraws all rows.
        this.data=list;
        notifyDataSetChanged();
    }
    public T getItem(int position){
        // Returns null past the end instead of throwing.
        if (position>=data.size())
            return null;
        return data.get(position);
    }

    @Override
    public void onBindViewHolder(BaseRvHolder holder, int position) {
        // Holders are recycled, so listeners are cleared for items that should not respond;
        // otherwise a row would keep the listener of the item it last showed.
        if(isNeedSetClickListener(position)) {
            holder.itemView.setOnClickListener(new MyItemClickListenerAdapter(holder));
            holder.itemView.setOnLongClickListener(new MyItemLongClickListenerAdapter(holder));
        } else {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
        }
        if(viewIdsInItem!=null&&viewIdsInItem.length>0){
            if(isNeedSetViewInItemClickListener(position)){
                for (int i=0;i<viewIdsInItem.length;i++){
                    // getView caches the lookup in the holder; ids absent from this layout give
                    // null and are skipped.
                    View view=holder.getView(viewIdsInItem[i]);
                    if(view!=null)
                    view.setOnClickListener(new MyViewInItemClickListenerAdapter(holder,viewIdsInItem[i]));
                }
            }
        }
        // Positions beyond the data list reach convert with a null item.
        convert(holder,position<data.size()?(data.get(position)):null,position);
    }

    private boolean isNeedSetClickListener(int position){
        // With no type filter set, every position gets the listeners.
        if(itemTypesForItem==null||itemTypesForItem.length==0)
            return true;
        // getItemType defaults to the position, so with the default setOnRvItemClickListener(l, 0)
        // enables clicks only on position 0.
        int itemType=getItemType(position);
        for(int i=0;i<itemTypesForItem.length;i++){
            if(itemType==itemTypesForItem[i]){
                return true;
            }
        }
        return false;
    }
    private boolean isNeedSetViewInItemClickListener(int position){
        if(itemTypesForViewInItem==null||itemTypesForViewInItem.length==0)
            return true;
        int itemType=getItemType(position);
        for(int i=0;i<itemTypesForViewInItem.length;i++){
            if(itemType==itemTypesForViewInItem[i]){
                return true;
            }
        }
        return false;
    }

    /**
     * Key used by both click filters; override it to return a real item type, since by default
     * each position is its own type.
     */
    public int getItemType(int position){
        return position;
    }



    private class MyItemClickListenerAdapter implements View.OnClickListener{
        private BaseRvHolder h;
        MyItemClickListenerAdapter(BaseRvHolder h){
            this.h=h;
        }
        @Override
        public void onClick(View v) {
            if(onRvItemClickListener!=null) {
                // Position is read at click time, not bind time, so it follows moves; with
                // headerCount 1, adapter position 3 reports data index 2.
                onRvItemClickListener.onItemClick(v,h.getAdapterPosition()-headerCount);
            }
        }
    }
    private class MyViewInItemClickListenerAdapter implements View.OnClickListener{
        private BaseRvHolder h;
        private int viewId;
        MyViewInItemClickListenerAdapter(BaseRvHolder h,int viewId){
            this.h=h;
            this.viewId=viewId;
        }
        @Override
        public void onClick(View v) {
            if(onRvViewInItemClickListener!=null) {
                onRvViewInItemClickListener.onViewInItemClick(v,h.getAdapterPosition()-headerCount);
            }
        }
    }

    private class MyItemLongClickListenerAdapter implements View.OnLongClickListener{
        private BaseRvHolder h;
        MyItemLongClickListenerAdapter(BaseRvHolder h){
            this.h=h;
        }
        @Override
        public boolean onLongClick(View v) {
            if(onRvItemLongClickListener!=null) {
                onRvItemLongClickListener.onItemLongClick(v,h.getAdapterPosition()-headerCount);
            }
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return data!=null?data.size():0;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes by data index but notifies with the adapter position the RecyclerView knows.
        data.remove(position - headerCount);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the items between by one: moving 1 to 3 in [a,b,c,d] with
        // headerCount 0 gives [a,c,d,b].
        if (fromPosition < toPosition) {
            for (int i = fromPosition-headerCount; i < toPosition-headerCount; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition-headerCount; i > toPosition-headerCount; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Leaves any earlier item-type filter in place.
     */
    public void setOnRvItemClickListener(OnRvItemClickListener listener){
        this.onRvItemClickListener=listener;
    }

    /**
     * Calling with no types stores an empty array, which removes the filter.
     */
    public void setOnRvItemClickListener(OnRvItemClickListener listener,int... itemTypes){
        this.onRvItemClickListener=listener;
        this.itemTypesForItem=itemTypes;
    }

    public void setOnRvItemLongClickListener(OnRvItemLongClickListener listener){
        this.onRvItemLongClickListener=listener;
    }
    /**
     * The listener is attached only to these child ids, during bind.
     */
    public void setOnRvViewInItemClickListener(OnRvViewInItemClickListener listener,int... viewsId){
        this.viewIdsInItem=viewsId;
        onRvViewInItemClickListener=listener;
    }
    /**
     * Limits child-view listeners to items whose getItemType matches; null or empty means every
     * item.
     */
    public void setItemTypesInItem(int... types){
        this.itemTypesForViewInItem=types;
    }
    private int[] itemTypesForViewInItem;

    private int[] viewIdsInItem;
    private int[] itemTypesForItem;
    private OnRvItemClickListener onRvItemClickListener;
    private OnRvItemLongClickListener onRvItemLongClickListener;
    private OnRvViewInItemClickListener onRvViewInItemClickListener;

    public interface OnRvItemClickListener{
        void onItemClick(View v,int position);
    }
    public interface OnRvViewInItemClickListener{
        void onViewInItemClick(View v,int position);
    }
    public interface OnRvItemLongClickListener{
        void onItemLongClick(View v,int position);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<T> getData() {
        return data;
    }
}
