/*
 * ListView adapter for history rows. updateListView replaces the backing list and refreshes the
 * view. getView fills an item_history row with the row number, the patient name, the check date of
 * the visit chosen by section02Index, and an uploading marker.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvebex.obstructivesleepapneachildren.R;
import cn.lorvebex.obstructivesleepapneachildren.model.Patient;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 before the first update; updateListView keeps the caller's
     * list rather than a copy.
     */
    private List<HistoryAdapterModel> list = new ArrayList<>();

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public void updateListView(List<HistoryAdapterModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is given; otherwise the old row is reused and
            // every field below is rebound.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        }
        HistoryAdapterModel item = list.get(position);
        Patient patient = item.getPatient();
        ((TextView) convertView.findViewById(R.id.item_history_number)).setText(String.valueOf(item.getNumber()));
        ((TextView) convertView.findViewById(R.id.item_history_name)).setText(patient.getName());
        ((TextView) convertView.findViewById(R.id.item_history_check_date)).setText(patient.getCheckDate(item.getSection02Index()));
        // 1: 正在上传
        convertView.findViewById(R.id.item_history_uploading).setVisibility(patient.getSalitState() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
