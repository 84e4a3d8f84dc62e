/*
 * Shows a popup that lists devices as buttons and reports the tapped Device to a
 * DMRListPopupWidowListener, closing itself first. The cancel button and the alpha_bg area close
 * it without a selection. initContentView builds the content, adapter and window settings. It runs
 * from the two-argument constructor or from setDevice, so a popup made with the one-argument
 * constructor has no content until setDevice is called. The adapter inflates its rows through the
 * mInflater field that initContentView sets, so rows can only be built after that method has run.
 */
package com.huawei.android.ttshare.ui.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.device.Device;

import java.util.List;

public class DMRListPopupWindow extends PopupWindow {

    private DMRListPopupWidowListener       mListener;

    private LayoutInflater                  mInflater;

    private Context                         mContext;

    private List<Device>                    mDMRDevices;

    private ListView                        mListView;

    private Button                          buttonCancel;

    private LinearLayout                    alphaBG;

    /**
     * One listener is shared by the cancel button and the background layout, so both just close
     * the popup.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public DMRListPopupWindow(Context mContext, List<Device> devices) {
        super(mContext);
        this.mContext = mContext;
        this.mDMRDevices = devices;
        initContentView();
    }

    /**
     * Builds no content view; call setDevice before showing, or the popup has nothing to display.
     */
    public DMRListPopupWindow(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Rebuilds the whole content view and a new adapter on each call instead of updating the
     * current list.
     */
    public void setDevice(List<Device> devices) {
        this.mDMRDevices = devices;
        initContentView();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent,gravity,x,y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initContentView() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup content = (ViewGroup) mInflater.inflate(R.layout.play_to_other_device_list_view, null, true);

        buttonCancel = (Button) content.findViewById(R.id.button_cancel);
        alphaBG = (LinearLayout) content.findViewById(R.id.alpha_bg);

        mListView = (ListView) content.findViewById(R.id.dmr_list);
        mListView.setAdapter(new DMRListAdapter(mDMRDevices));

        buttonCancel.setOnClickListener(dismissClickListener);
        alphaBG.setOnClickListener(dismissClickListener);

        setContentView(content);

        // Landscape uses half the screen width, so a 1920-pixel-wide display gives 960. Portrait
        // fills the width, and height always fills the parent.
        int width = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                mContext.getResources().getDisplayMetrics().widthPixels / 2 :
                ViewGroup.LayoutParams.MATCH_PARENT;
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setFocusable(true);
        setTouchable(true);
        // An empty BitmapDrawable is set as the background, and taps outside are not allowed to
        // close the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);

        // animation style
        setAnimationStyle(R.style.PopupAnimation);

    }

    public void setDMRListPopupWidowListener(DMRListPopupWidowListener listener) {
        mListener = listener;
    }

    public interface DMRListPopupWidowListener {
        public void onSelected(Device device);
    }

    /**
     * Reads the device list passed to it. A null list shows as empty because getCount returns 0.
     */
    private final class DMRListAdapter extends BaseAdapter {
        private List<Device> dmrs;

        private DMRListAdapter(List<Device> dmrs) {
            this.dmrs = dmrs;
        }

        @Override
        public int getCount() {
            return dmrs == null ? 0 : dmrs.size();
        }

        @Override
        public Object getItem(int position) {
            return dmrs == null ? null : dmrs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the device's ID as the row id, or -1 when the list or that entry is null.
            return ((dmrs != null && dmrs.get(position) != null) ? dmrs.get(position).getDeviceID() : -1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused.
            View itemView = mInflater.inflate(R.layout.play_to_other_device_item_view, parent, false);

            Button button = (Button) itemView.findViewById(R.id.item_device);

            // Here the list is assumed non-null, which holds because getCount returns 0 for a null
            // list.
            button.setText(dmrs.get(position).getFriendlyName());

            // The Device is stored as the button's tag so the click handler can read it back
            // without the position.
            button.setTag(getItem(position));

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no listener set, tapping a device does nothing, not even close the
                    // popup. With one, the popup closes before onSelected runs.
                    if (mListener != null) {
                        dismiss();
                        mListener.onSelected((Device) v.getTag());
                    }
                }

            });

            return itemView;
        }
    }
}
