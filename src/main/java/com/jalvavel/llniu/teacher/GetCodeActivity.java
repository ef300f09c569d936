/*
 * Shows the registration verification layout with the title "注册" and wires up its fields. The
 * phone field is formatted through Utils.phoneNum as it changes. The submit button is recoloured
 * depending on whether id_register_ver_yan holds text. Clicks go to onEventClick, whose only case
 * is the submit button.
 */
package com.jalvavel.llniu.teacher;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.utils.Utils;

public class GetCodeActivity extends BaseActivity {

    private TextView id_register_ver_yan;
    private EditText id_register_ver;
    private Button id_register_submit;
    private EditText id_register_ver_tel;
    private TextView title_name;
    /**
     * Helper instance whose phoneNum method does the phone-field formatting inside watcher.
     */
    private Utils utils = new Utils();

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_register_verification);
    }

    @Override
    protected void doLogicBeforeInitView() {

    }

    @Override
    protected void initView() {
        title_name = (TextView) findViewById(R.id.title_name);
        id_register_ver_yan = (TextView) findViewById(R.id.id_register_ver_yan);
        id_register_ver_tel = (EditText) findViewById(R.id.id_register_ver_tel);
        id_register_ver = (EditText) findViewById(R.id.id_register_ver);
        id_register_submit = (Button) findViewById(R.id.id_register_submit);

        title_name.setText("注册");
        // Both watchers are field initializers, so they already exist when initView attaches them.
        id_register_ver_tel.addTextChangedListener(watcher);
        id_register_ver_yan.addTextChangedListener(watcher_ver);
        id_register_ver_yan.setOnClickListener(this);
        id_register_submit.setOnClickListener(this);
    }


    /**
     * Only the submit button's background changes here; its enabled state is never touched.
     */
    private TextWatcher watcher_ver = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            //这里的s表示改变之后的整个字符串
            if (s == null || s.length() == 0) {
                id_register_submit.setBackgroundResource(R.drawable.btn_shape_s);
            } else {
                id_register_submit.setBackgroundResource(R.drawable.btn_shape_n);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void doLogicAfterInitView() {

    }

    private TextWatcher watcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            //这里的s表示改变之后的整个字符串
            utils.phoneNum(s, start, before, count, id_register_ver_tel);
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    protected void onEventClick(View v) {
        // id_register_ver_yan is also registered for clicks but has no case here, so its clicks
        // pass through the switch without effect.
        switch (v.getId()) {

            case R.id.id_register_submit:

                break;

        }

    }

}
