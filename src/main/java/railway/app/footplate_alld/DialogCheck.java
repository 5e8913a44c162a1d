/*
 * A dialog that shows one CheckBox per string in the given data and keeps a parallel list of
 * Booleans in the same order. Each box's tag holds its index, so onCheckedChanged updates the
 * matching slot. The Done button hands the list to the listener and dismisses the dialog.
 */
package railway.app.footplate_alld;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DialogCheck extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    Button btn_done;
    LinearLayout listView;
    TextView editText;
    ArrayList<String> main_data;
    /**
     * Always the same length and order as main_data, and all false at construction, so
     * checkList.get(i) is the state of the box labelled data.get(i).
     */
    ArrayList<Boolean> checkList;
    OnItemSelectedListener listener;

    public DialogCheck(@NonNull Context context, ArrayList<String> data) {
        super(context);
        setContentView(R.layout.dialog_check);
        this.main_data = data;
        listView = findViewById(R.id.list);
        editText = findViewById(R.id.edit_search);
        btn_done = findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);

        checkList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            CheckBox box = (CheckBox) LayoutInflater.from(context).inflate(R.layout.item_check, null);
            box.setText(data.get(i));
            // The tag is the only link from a box back to its slot in checkList.
            box.setTag(i);
            box.setOnCheckedChangeListener(this);
            listView.addView(box);
            checkList.add(false);
        }
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    interface OnItemSelectedListener {
        void onItemSelect(ArrayList<Boolean> checkList);
    }

    @Override
    public void onClick(View v) {
        // The listener receives the dialog's own list object, not a copy.
        if (listener != null)
            listener.onItemSelect(checkList);
        dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Because pos is a primitive int, remove selects the by-index overload, not
        // remove(Object). The remove and add pair then replaces slot pos, keeping the list's size
        // and order.
        int pos = (int) buttonView.getTag();
        checkList.remove(pos);
        checkList.add(pos, isChecked);
    }
}
