/*
 * Shows a full-width numeric keypad dialog at the bottom of an Activity and forwards the typed
 * digits to MyWorkProductActivity. Digit and delete keys share one static listener that edits a
 * static StringBuilder and mirrors it into the static et_tip field. Because of this, only the most
 * recently opened dialog is driven, and tipDialog must run before any key is pressed. The negative
 * button passes the digits with the task id to getPaytipId; the positive button only clears and
 * closes.
 */
package misarex.touchwaves.com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import misarex.touchwaves.com.MyWorkProductActivity;
import misarex.touchwaves.com.R;

public class Dialog {
    // 输入框
    private static EditText et_tip;
    /**
     * Holds the entered digits across clicks; it lives as long as the class, so each new dialog
     * starts by emptying it.
     */
    private static StringBuilder builder = new StringBuilder();

    private Button btn_0;
    private Button btn_1;
    private Button btn_2;
    private Button btn_3;
    private Button btn_4;
    private Button btn_5;
    private Button btn_6;
    private Button btn_7;
    private Button btn_8;
    private Button btn_9;
    private ImageView iv_delete;

    // 创建按钮点击事件
    static View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves all eleven keys, telling them apart by view id; any other id is
            // ignored.
            switch (v.getId()) {
                case R.id.btn_1:
                    addPass(1);
                    break;
                case R.id.btn_2:
                    addPass(2);
                    break;
                case R.id.btn_3:
                    addPass(3);
                    break;
                case R.id.btn_4:
                    addPass(4);
                    break;
                case R.id.btn_5:
                    addPass(5);
                    break;
                case R.id.btn_6:
                    addPass(6);
                    break;
                case R.id.btn_7:
                    addPass(7);
                    break;
                case R.id.btn_8:
                    addPass(8);
                    break;
                case R.id.btn_9:
                    addPass(9);
                    break;
                case R.id.btn_0:
                    addPass(0);
                    break;
                case R.id.iv_delete:
                    // Delete on an empty entry does nothing; otherwise it drops the last digit,
                    // e.g. "1234" becomes "123".
                    if (builder.length() > 0) {
                        builder = builder.deleteCharAt(builder.length() - 1);
                        et_tip.setText(builder);
                        Editable ea = et_tip.getText();
                        // Moves the cursor to the end so it follows the last digit instead of
                        // staying where setText left it.
                        Selection.setSelection(ea, et_tip.length());
                    }
                    break;
                default:
                    break;
            }
        }

        // Appends one digit and redisplays the whole string, e.g. pressing 7 after "12" shows
        // "127".
        private void addPass(int digit) {
            builder.append(digit);
            et_tip.setText(builder);
            Editable ea = et_tip.getText();
            Selection.setSelection(ea, et_tip.length());
        }
    };


    /**
     * Precondition: context must be a MyWorkProductActivity, since the negative button casts it;
     * title fills tv_title and task_work_id is passed through unchanged.
     */
    public static void tipDialog(final Activity context, String title, final String task_work_id) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置,可选
        // The window is sized and given tip_dialog only after show(), so AlertDialog's own content
        // setup has already run and tip_dialog replaces it.
        dialog.show();
        // 获取屏幕的宽高
        Display display = context.getWindowManager().getDefaultDisplay();

        // 得到当前显示设备的宽度，单位是像素
        WindowManager.LayoutParams lp = window.getAttributes();

        // Combined with bottom gravity, this stretches the dialog across the full screen width in
        // pixels.
        lp.width = display.getWidth(); // 设置宽度
        window.setAttributes(lp);
        window.setContentView(R.layout.tip_dialog);

        // Rebinds the static field to this dialog's input, which the shared listener writes to.
        et_tip = (EditText) window.findViewById(R.id.et_tip);
        builder.setLength(0); // 上次按返回键或点外面关掉时输入的数字不留到这次
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText(title);

        Button btn_0 = (Button) window.findViewById(R.id.btn_0);
        Button btn_1 = (Button) window.findViewById(R.id.btn_1);
        Button btn_2 = (Button) window.findViewById(R.id.btn_2);
        Button btn_3 = (Button) window.findViewById(R.id.btn_3);
        Button btn_4 = (Button) window.findViewById(R.id.btn_4);
        Button btn_5 = (Button) window.findViewById(R.id.btn_5);
        Button btn_6 = (Button) window.findViewById(R.id.btn_6);
        Button btn_7 = (Button) window.findViewById(R.id.btn_7);
        Button btn_8 = (Button) window.findViewById(R.id.btn_8);
        Button btn_9 = (Button) window.findViewById(R.id.btn_9);
        ImageView iv_delete = (ImageView) window.findViewById(R.id.iv_delete);

        // 设置按钮监听
        btn_1.setOnClickListener(click);
        btn_2.setOnClickListener(click);
        btn_3.setOnClickListener(click);
        btn_4.setOnClickListener(click);
        btn_5.setOnClickListener(click);
        btn_6.setOnClickListener(click);
        btn_7.setOnClickListener(click);
        btn_8.setOnClickListener(click);
        btn_9.setOnClickListener(click);
        btn_0.setOnClickListener(click);
        iv_delete.setOnClickListener(click);

        View positive = window.findViewById(R.id.positive);
        // Closes without submitting; deleting as many characters as the field shows empties the
        // builder because the field mirrors it.
        positive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.delete(0, et_tip.getText().toString().length());
                Log.i("TAG", "buder=" + builder.toString());
                dialog.dismiss();
            }
        });
        View negative = window.findViewById(R.id.negative);
        // Reads the field before dismissing and clearing, so getPaytipId receives the full entry,
        // e.g. "500", with task_work_id and the constant 1.
        negative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MyWorkProductActivity) context).getPaytipId(task_work_id, et_tip.getText().toString(), 1);
                dialog.dismiss();
                builder.delete(0, et_tip.getText().toString().length());

            }
        });
    }

}
