/*
 * Shows a button that opens a dialog with three number pickers and reports the chosen values in a
 * toast. initView inflates the picker layout once and keeps it. Each button click resets the
 * ranges and places that same view in a freshly created dialog. Cancel finishes the host activity.
 */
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
	private NumberPicker num_Year;
	private NumberPicker num_Month;
	private NumberPicker num_Day;
	/**
	 * The builder is reused for every dialog, so the view and both buttons are set on it again
	 * with each click.
	 */
	private AlertDialog.Builder builder;
	/**
	 * Picker layout inflated once in initView; it stays attached to the last dialog until
	 * setdialog detaches it.
	 */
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
		num_Year = (NumberPicker) view.findViewById(R.id.numberPicker_year);
		num_Month = (NumberPicker) view.findViewById(R.id.numberPicker_month);
		num_Day = (NumberPicker) view.findViewById(R.id.numberPicker_day);
		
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
		num_Year.setMaxValue(2016);
		// Ranges and start values are reset each time the dialog opens, so an earlier choice is
		// never kept: year 1990-2016 starting at 2015, month and day 1-9 starting at 9.
		num_Year.setMinValue(1990);
		num_Year.setValue(2015);
		num_Month.setMaxValue(9);
		num_Month.setMinValue(1);
		num_Month.setValue(9);
		num_Day.setMaxValue(9);
		num_Day.setMinValue(1);
		num_Day.setValue(9);

		// The reused view still has the previous dialog as its parent and must be detached first,
		// since Android refuses to add a view that already has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		builder.setView(view);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int year = num_Year.getValue();
				int month = num_Month.getValue();
				int day = num_Day.getValue();
				Toast.makeText(getActivity(),
						"第一个选中的值：" + year + "第二个选中的值" + month + "第三个选中的值"
								+ day, Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel closes the whole host activity, not just the dialog.
				getActivity().finish();
				
			}
		});
		
		// A new dialog is created from the shared builder on every click.
		builder.create().show();
	}

}
