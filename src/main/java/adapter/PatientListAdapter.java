/*
 * Shows the caller's patient list as a grid in which the last element is treated as the "add"
 * placeholder rather than a real patient. getView styles each cell by its isclick flag and wires
 * its click handlers. A tap on a patient rewrites the isclick flags of the whole list in place and
 * redraws it. The placeholder tap and a patient long press both start AddPatientActivity for a
 * result, and the caller's activity handles that result.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.AddPatientActivity;
import com.zs.yytMobile.activity.FillInPatientInfoActivity;
import com.zs.yytMobile.bean.PatientBean;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;

/**
 * Patients of the user as a grid of names; the last entry is the "add member" placeholder.
 * Tapping a patient selects it (only one at a time, marked by its isclick flag); a long press
 * opens it for editing; tapping the placeholder opens the add form. Both forms are started for
 * FillInPatientInfoActivity.REQUEST_ADD_PATIENT, so a saved change reloads the list.
 */
public class PatientListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<PatientBean> patients;
    private LayoutInflater inflater;

    public PatientListAdapter(Activity activity, ArrayList<PatientBean> patients) {
        this.activity = activity;
        this.patients = patients;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return patients.size();
    }

    @Override
    public Object getItem(int position) {
        return patients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The placeholder is found only by position, so callers must keep it as the list's last
     * element; with an empty list this compares against -1, so no cell is treated as the
     * placeholder.
     */
    private boolean isAddEntry(int position) {
        return position == patients.size() - 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // No holder is used, so the name view is looked up on every call; a recycled cell keeps
        // its old listeners until they are reset below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_item_patient, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_item_patient_name);
        final PatientBean patient = patients.get(position);
        String name = patient.getPatientname();
        nameText.setText(Util.isEmpty(name) ? "" : name);

        // The placeholder is drawn in the unselected background with muted text whatever its
        // isclick flag holds.
        if (isAddEntry(position)) {
            nameText.setBackgroundColor(0xFFFFFFFF);
            nameText.setTextColor(0xFF999999);
            // A recycled cell may still carry a patient's long-press handler, so it is cleared
            // here or a long press on the placeholder would open that patient for editing.
            convertView.setOnLongClickListener(null);
            convertView.setLongClickable(false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AddPatientActivity.class);
                    activity.startActivityForResult(intent, FillInPatientInfoActivity.REQUEST_ADD_PATIENT);
                }
            });
        } else {
            // The isclick flag stored on the bean decides the selected colours, so selection
            // survives cell recycling and redraws.
            boolean selected = patient.getIsclick();
            nameText.setBackgroundColor(selected ? 0xFF2DB47D : 0xFFFFFFFF);
            nameText.setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
            // Setting the long-press listener later in this branch also makes the cell
            // long-clickable again after the placeholder branch turned that off.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every flag in the list is cleared first, the placeholder's included, so at
                    // most one entry is selected after the tap; notifyDataSetChanged then redraws
                    // all cells with the new colours.
                    for (PatientBean p : patients) {
                        p.setIsclick(false);
                    }
                    patient.setIsclick(true);
                    notifyDataSetChanged();
                }
            });
            // The patient bean is passed as the "patientbean" extra, so AddPatientActivity opens
            // with that patient filled in for editing.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(activity, AddPatientActivity.class);
                    intent.putExtra("patientbean", patient);
                    activity.startActivityForResult(intent, FillInPatientInfoActivity.REQUEST_ADD_PATIENT);
                    // Returning true consumes the long press, so the plain click handler does not
                    // also run and change the selection.
                    return true;
                }
            });
        }
        return convertView;
    }
}
