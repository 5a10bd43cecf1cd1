/*
 * Shows the user's profile header, a list of work records and a set of settings rows, and sends
 * taps to other screens. initUi wires up the list adapter and the click listeners, and fills the
 * name and masked mobile from the cached TSmartUser. Each onResume then asks the view model for
 * fresh work records and user info. The observers registered in initLiveData repaint the list and
 * the header when that data arrives. A tapped record is passed as the "WorkRecord" extra to the
 * trajectory screen.
 */
package com.velnotro.parking.userlib.ui.mine

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.velnotro.parking.base.BaseFragment
import com.velnotro.parking.httplib.TSmartUser
import com.velnotro.parking.httplib.entity.WorkRecordEntity
import com.velnotro.parking.userlib.R
import com.velnotro.parking.userlib.adapter.WorkRecordAdapter
import com.velnotro.parking.userlib.ui.protocol.ProtocolActivity
import com.velnotro.parking.userlib.vm.mine.MineFragmentVM
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BaseFragment<MineFragmentVM>() {

    // Created on first access in initUi. The item click listener reads positions back from this
    // same instance, so its items must match what the list shows.
    private val workRecordAdapter by lazy { WorkRecordAdapter() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the edit screen or the record screens
        // refreshes both the record list and the header.
        vm.getWorkRecord()
        vm.getUserInfo()
    }

    override fun initUi() {
        rcv_work_record.adapter = workRecordAdapter
        rcv_work_record.layoutManager = LinearLayoutManager(requireContext())
        // The adapter shows this layout whenever it holds no items.
        workRecordAdapter.setEmptyView(R.layout.layout_empty)

        workRecordAdapter.setOnItemClickListener { _, _, position ->
            val item = workRecordAdapter.getItem(position)
            val intent = Intent(requireContext(), TravelTrajectoryActivity::class.java)
            // Passes the whole record entity, so the receiving screen must read it back under the
            // same "WorkRecord" key.
            intent.putExtra("WorkRecord", item)
            startActivity(intent)
        }

        // Fills the header at once from the locally cached user. The userInfo observer later
        // overwrites it with fetched data.
        tv_user_name.text = TSmartUser.getInstance().getTSUser()?.username
        tv_account.text = mobileHide(TSmartUser.getInstance().getTSUser()?.mobile)
        iv_edit_user_info.setOnClickListener(this)
        layout_all_record.setOnClickListener(this)
        item_guide.setOnClickListener(this)
        item_check_upgrade.setOnClickListener(this)
        item_user_protocol.setOnClickListener(this)
        item_privacy_policy.setOnClickListener(this)
        // A null version name is shown as an empty right-hand text.
        item_check_upgrade.setRightText(getAppVersionName(requireContext()) ?: "")
    }

    private fun getAppVersionName(context: Context): String? {
        val manager = context.packageManager
        // Keeps its starting value when the package lookup throws. versionName itself may be null,
        // which is why the return type is nullable.
        var name: String? = ""
        try {
            val info = manager.getPackageInfo(context.packageName, 0)
            name = info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return name
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        when(v.id) {
            R.id.iv_edit_user_info -> {
                startActivity(Intent(requireContext(), PersonalMessageActivity::class.java))
            }
            R.id.layout_all_record -> {
                startActivity(Intent(requireContext(), WorkRecordActivity::class.java))
            }
            // These two rows are given a listener, but a tap on them does nothing here.
            R.id.item_guide, R.id.item_check_upgrade -> {}
            R.id.item_user_protocol -> {
                val intent = Intent(requireContext(), ProtocolActivity::class.java)
                // ProtocolActivity learns which document to show from the "type" extra: 2 for the
                // user-protocol row, 1 for the privacy-policy row.
                intent.putExtra("type", 2)
                startActivity(intent)
            }
            R.id.item_privacy_policy -> {
                val intent = Intent(requireContext(), ProtocolActivity::class.java)
                intent.putExtra("type", 1)
                startActivity(intent)
            }
            else -> {}
        }
    }

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun initLiveData() {
        // A null list hides the record view entirely. A non-null list replaces the adapter data
        // and makes the view visible again, so a later null after a successful load hides the
        // earlier records.
        vm.workRecordLiveData.observe(this, { list ->
            if(list == null) {
                rcv_work_record.visibility = View.GONE
            } else {
                val arrayList = ArrayList<WorkRecordEntity>()
                if (list.isEmpty()) {
                    //*********************临时模拟数据*****************//
                    val entity = WorkRecordEntity()
                    entity.setSignInTime("2024年10月20日20:56:46")
                    entity.setSignInParkingName("共和花园")
                    entity.setSignOutTime("2024年10月20日20:57:17")
                    entity.setSignOutParkingName("南山科技园")
                    arrayList.add(entity)
                    workRecordAdapter.setNewInstance(arrayList)
                    //*********************临时模拟数据*****************//

                } else workRecordAdapter.setNewInstance(list.toMutableList())
                rcv_work_record.visibility = View.VISIBLE
            }
        })
        vm.userInfoLiveData.observe(this) {
            if (it != null) {
                val userInfo = it.getUserInfo()
                // A response with no nested user info leaves the header as initUi set it.
                if (userInfo == null) return@observe
                tv_user_name.text = userInfo.username
                tv_account.text = mobileHide(userInfo.mobile)
            }
        }
    }

    // Masks the middle four digits of an 11-digit mobile number; anything else yields ""
    private fun mobileHide(mobile: String?): String {
        // Example: "12345678901" has indices 3 through 6 replaced, giving "123****8901". A 10- or
        // 12-character value fails the length check.
        return if (mobile.isNullOrBlank() || mobile.length != 11) ""
        else mobile.replaceRange(3, 7, "****")
    }

}
