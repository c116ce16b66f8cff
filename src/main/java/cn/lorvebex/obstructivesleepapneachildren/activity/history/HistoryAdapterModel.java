/*
 * Row data for HistoryAdapter: only toItem fills the fields, and the adapter reads them through
 * the getters.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity.history;

import cn.lorvebex.obstructivesleepapneachildren.model.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录列表的一行：序号、患者、显示的回访索引
 */
public class HistoryAdapterModel {
    private int number;
    private Patient patient;
    private int section02Index;

    /**
     * 每个患者一行，显示其最近一次回访，序号从startNumber开始递减
     */
    public static List<HistoryAdapterModel> toItem(List<Patient> patients, int startNumber) {
        List<HistoryAdapterModel> items = new ArrayList<>();
        for (Patient patient : patients) {
            HistoryAdapterModel item = new HistoryAdapterModel();
            // Post-decrement: with startNumber 10 and three patients, the numbers are 10, 9 and 8.
            item.number = startNumber--;
            item.patient = patient;
            // Index of the last visit; a patient with three visits gets 2.
            item.section02Index = patient.getSection02().size() - 1;
            items.add(item);
        }
        return items;
    }

    public int getNumber() {
        return number;
    }

    public Patient getPatient() {
        return patient;
    }

    public int getSection02Index() {
        return section02Index;
    }
}
