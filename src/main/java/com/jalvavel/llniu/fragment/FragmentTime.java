package com.jalvavel.llniu.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.jalvavel.llniu.base.BaseFragment;
import com.jalvavel.llniu.teacher.R;

/**
 * 数字选择对话框
 *
 */
public class FragmentTime extends BaseFragment {
	private View mView;
	private NumberPicker numberPicker1;
	private NumberPicker numberPicker2;
	private NumberPicker numberPicker3;
	private AlertDialog.Builder builder;
	private View view = null;
	private Button button;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.text, container, false);
		return mView;
	}

	@Override
	protected void doLogicBeforeInitView() {
		
	}

	@Override
	protected void initView() {
		builder = new AlertDialog.Builder(getActivity());
		// 加载布局文件
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.numberpicker_for_birthday, null);
		numberPicker1 = (NumberPicker) view.findViewById(R.id.numberPicker_year);
		numberPicker2 = (NumberPicker) view.findViewById(R.id.numberPicker_month);
		numberPicker3 = (NumberPicker) view.findViewById(R.id.numberPicker_day);
		
		button = (Button)mView.findViewById(R.id.button);
		button.setOnClickListener(this);
		
	
	}

	@Override
	protected void doLogicAfterInitView() {
		
	}

	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			setdialog();
			break;

		default:
			break;
		}

	}
	/**
	 * 设置选择的数字范围
	 */
	private void setdialog() {
		
		// 设置maxValue 和minValue 可以确定显示范围
		numberPicker1.setMaxValue(2016);
		numberPicker1.setMinValue(1990);
		numberPicker1.setValue(2015);
		numberPicker2.setMaxValue(9);
		numberPicker2.setMinValue(1);
		numberPicker2.setValue(9);
		numberPicker3.setMaxValue(9);
		numberPicker3.setMinValue(1);
		numberPicker3.setValue(9);

		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		builder.setView(view);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int year = numberPicker1.getValue();
				int month = numberPicker2.getValue();
				int day = numberPicker3.getValue();
				Toast.makeText(getActivity(),
						"第一个选中的值：" + year + "第二个选中的值" + month + "第三个选中的值"
								+ day, Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
				
			}
		});
		
		builder.create().show();
	}

}
