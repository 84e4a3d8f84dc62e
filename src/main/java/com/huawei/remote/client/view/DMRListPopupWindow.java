/*
 * Shows a popup as wide as the screen that lists DeviceInfo entries and marks the selected one
 * with a check icon. The popup owns one device list that it shares by reference with its adapter,
 * so updates change that list in place and then notify the adapter. The selection is kept both as
 * a DeviceInfo and as an adapter row index, which is found by matching IP addresses. A tap updates
 * both and then informs the registered listener. initContentView must run before setDevices,
 * because it creates the list and the adapter that setDevices uses.
 */
package com.huawei.remote.client.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.remote.client.R;
import com.huawei.remote.liveroom.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DMRListPopupWindow extends PopupWindow{
    
    
    private Context mContext;
    private LayoutInflater mInflater;
    private ListView mListView;
    private DMRListAdapter mAdapter;
    private List<DeviceInfo> mDMRDevices;
    private DeviceInfo mSelectedDevice;
    private DMRListPopupWidowListener mListener;

    public DMRListPopupWindow(Context context) {
        this(context,null);
    }

    public DMRListPopupWindow(Context context, List<DeviceInfo> devices) {
        super(context);
        mContext = context;
        initContentView();
        setDevices(devices, null);
    }

    public void setDevices(List<DeviceInfo> devices,DeviceInfo currentSelectedDevice){
        // The list is cleared and refilled rather than replaced, because the adapter holds this
        // same list object. Copying the entries means later changes to the caller's list do not
        // show here.
        mDMRDevices.clear();
        if (devices != null) {
            mDMRDevices.addAll(devices);
        }
        mSelectedDevice = currentSelectedDevice;
        // The row index is worked out again against the new contents. If the selected device's IP
        // is missing from the new list, it becomes -1 and no row shows a check.
        mAdapter.setSelectedPosition(getSelectedPosition(mSelectedDevice));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Changes only the checked row and leaves the list contents as they are.
     */
    public void setSelectedDevices(DeviceInfo currentSelectedDevice){
        mSelectedDevice = currentSelectedDevice;
        mAdapter.setSelectedPosition(getSelectedPosition(mSelectedDevice));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initContentView() {
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) mInflater.inflate(
                R.layout.remote_gateway_list, null, true);
        setContentView(root);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The width is the screen width in pixels, and the height wraps the list.
        setWidth(dm.widthPixels);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so that the popup, not the window below it, receives input while it is shown.
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(false);
        mListView = (ListView) root.findViewById(R.id.remote_dmr_list);
        mDMRDevices = new ArrayList<DeviceInfo>();
        mAdapter = new DMRListAdapter(mContext, mDMRDevices);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // arg2 is the tapped row. No header views are added to this ListView, so the row
                // indexes mDMRDevices directly.
                mSelectedDevice = mDMRDevices.get(arg2);
                // The checked row comes from an IP lookup rather than from arg2. If rows A and B
                // share an IP and B is tapped, row 0 (A) gets the check, while the listener still
                // receives B.
                mAdapter.setSelectedPosition(getSelectedPosition(mSelectedDevice));
                mAdapter.notifyDataSetChanged();
                if(mListener != null){
                    mListener.onSelected(mSelectedDevice);
                }
            }
        });
    }
    
    /**
     * Finds the device in the list by its IP; -1 if not present.
     */
    public int getSelectedPosition(DeviceInfo selectedDevice){
        // No selection, or no list yet, gives -1, which the adapter treats as no row checked.
        if(selectedDevice == null|| mDMRDevices == null){
            return -1;
        }else{
            int len = mDMRDevices.size();
            for(int i = 0; i < len; i++){
                DeviceInfo dev = mDMRDevices.get(i);
                // Null entries are skipped. Devices match on IP alone, so a device with a
                // different name but the same IP still counts as selected.
                if(dev != null
                        && dev.getIp().equals(selectedDevice.getIp())){
                    return i;
                }
            }
        }
        return -1;
    }
    
    public void setDMRListPopupWidowListener(DMRListPopupWidowListener listener){
        mListener = listener;
    }
    
    /**
     * Adapter over the popup's own device list. It draws each device name and shows the check icon
     * only on selectedPosition.
     */
    private static final class DMRListAdapter extends BaseAdapter {
        
        private Context mContext;
        private List<DeviceInfo> data;
        /**
         * -1 means no row is checked.
         */
        private int selectedPosition = -1;
        
        private DMRListAdapter(Context context, List<DeviceInfo> data) {
            super();
            this.mContext = context;
            this.data = data;
        }
        
        public void setSelectedPosition(int selectedPosition){
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The device's hashCode is used as the row id.
            return data == null ? -1 : data.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is offered. The child views are cached in
            // a ViewHolder stored as the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.remote_gateway_list_item, parent, false);
                holder = new ViewHolder();
                holder.tvDevice = (TextView) convertView
                        .findViewById(R.id.remote_gateway_tv_device);
                holder.ivCheck = (ImageView) convertView
                        .findViewById(R.id.remote_gateway_iv_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DeviceInfo deviceInfo = data.get(position);
            if (deviceInfo != null) {
                String gatewayName = deviceInfo.getName();
                holder.tvDevice.setText(gatewayName);
                // INVISIBLE rather than GONE keeps the icon's space in the layout, so text
                // alignment is the same on checked and unchecked rows.
                if(position == selectedPosition){
                    holder.ivCheck.setVisibility(View.VISIBLE);
                }else{
                    holder.ivCheck.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvDevice;
            ImageView ivCheck;
        }
    }
    /**
     * Called after a tap, with the device from the tapped row.
     */
    public interface DMRListPopupWidowListener{
        public void onSelected(DeviceInfo selectedDevice);
    }
}
