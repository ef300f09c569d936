/*
 * First step of choosing a service area: lists the top-level regions and, on a tap, opens
 * CityLocaleActivity with that region's id and name. When the city screen finishes with result
 * code 272, this screen passes the same code back to its caller and closes, so both steps leave
 * together. The layout and the adapter are the same ones the city list uses.
 */
package com.jalvavel.llniu.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.AddressCityAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AddressInfo;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务地区：选择省，再到CityLocaleActivity选择市
 */
public class ProvinceLocaleActivity extends BaseActivity {

    private ListView address_city;
    private AddressCityAdapter mAdapter;
    /**
     * Replaced on load, and the adapter gets this same list, so a row position always indexes an
     * entry here.
     */
    private List<AddressInfo> addressInfos = new ArrayList<>();

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_city_locale);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("服务地区", 0, 0);
        title_left.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        address_city = (ListView) findViewById(R.id.address_city);
        mAdapter = new AddressCityAdapter(this);
        address_city.setAdapter(mAdapter);
        address_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The tapped region's id and name go to the city screen under "id" and "province".
                bundle.putString("id", addressInfos.get(position).getRegion_id());
                bundle.putString("province", addressInfos.get(position).getRegion_name());
                startActivityForResult(CityLocaleActivity.class, bundle, 0);
            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {
        //省份是顶级地区，上级编号为0
        RequestParams params = new RequestParams("https://app.teacher-service.example/Home/Area/getCity");
        params.setConnectTimeout(10 * 1000);
        params.addParameter("p", 0);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A failed or empty reply leaves the list empty and shows no message.
                if (!TextUtils.isEmpty(result)) {
                    addressInfos = new Gson().fromJson(result, new TypeToken<ArrayList<AddressInfo>>() {
                    }.getType());
                    mAdapter.setDatas(addressInfos);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including Back from the city screen, keeps this screen open for
        // another choice.
        if (resultCode == 272) {
            setResult(272);
            finish();
        }
    }

    @Override
    protected void onEventClick(View v) {
        if (v.getId() == R.id.title_left) {
            finish();
        }
    }
}
