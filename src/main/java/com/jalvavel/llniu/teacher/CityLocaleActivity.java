/*
 * Lets the teacher pick a city within a province chosen by the caller, then saves that province
 * and city as the teacher's service area. The intent extras supply the province id and name.
 * initView then starts a POST that fetches that province's cities, parses the JSON array into
 * AddressInfo objects and hands them to the list adapter. Tapping a row reads the city name from
 * the same addressInfos list, stores the province and city locally and posts them to the server.
 * It then returns result code 272 and closes without waiting for the reply.
 */
package com.jalvavel.llniu.teacher;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.AddressCityAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AddressInfo;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CityLocaleActivity extends BaseActivity {

    private TextView title_name;
    private ImageView title_left;
    private ListView address_city;
    private AddressCityAdapter mAdapter;
    private String pro_id;
    /**
     * Filled only by the city request's success callback. Row clicks index into this list, so it
     * must line up with what the adapter shows.
     */
    private List<AddressInfo> addressInfos;
    private String province;
    private String city;//城市
    private ReturnResult returnResult;//结果信息
    private AddressInfo addressInfo;
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_city_locale);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // Expects extras under the keys id and province. getExtras() returns null when the intent
        // carries none, and the getString calls would then throw.
        Bundle bundle=getIntent().getExtras();
        pro_id = bundle.getString("id");
        province=bundle.getString("province");
        Log.i("111", "doLogicBeforeInitView: "+pro_id);
        Log.i("province", "doLogicBeforeInitView: "+province );
    }

    @Override
    protected void initView() {
        title_name= (TextView) findViewById(R.id.title_name);
        title_left= (ImageView) findViewById(R.id.title_left);
        address_city= (ListView) findViewById(R.id.address_city);
        title_left.setOnClickListener(this);
        mAdapter=new AddressCityAdapter(this);
        address_city.setAdapter(mAdapter);
        // Sent before the click listener is attached. The list stays empty until the response
        // arrives, so no row can be tapped before the data exists.
        postRequst();
        // 选中城市后保存省市并提交修改
        address_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes addressInfos directly, which holds as long as the adapter was
                // given this same list in the city callback.
                addressInfo = addressInfos.get(position);
                city=addressInfo.getRegion_name();
                // The edit request is asynchronous and its reply may arrive after finish(). The
                // caller therefore receives code 272 whether or not the server accepted the
                // change.
                modifyAddressRequst();
                setResult(272);
                finish();
            }
        });

    }

    @Override
    protected void doLogicAfterInitView() {
        title_name.setText("服务地区");
    }

    @Override
    protected void onEventClick(View v) {
     switch (v.getId()){
         case R.id.title_left:
                finish();
             break;
     }
    }
    private void postRequst() {
        RequestParams params = new RequestParams("https://app.teacher-service.example/Home/Area/getCity");
        params.setConnectTimeout(10*1000);
        // pro_id must be a decimal integer string; for example, "12" is sent as 12. parseInt
        // throws NumberFormatException for null or non-numeric text.
        params.addParameter("p", Integer.parseInt(pro_id));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("市的数据",result.toString());
                if(!TextUtils.isEmpty(result)){
                    try {
                    // The body must be a JSON array of AddressInfo objects. If parsing throws, the
                    // exception is caught and logged, and addressInfos and the list keep their
                    // previous contents.
                    addressInfos= new Gson().fromJson(result,new TypeToken<ArrayList<AddressInfo>>(){}.getType());
                        mAdapter.setDatas(addressInfos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void modifyAddressRequst() {
        // The session token is read from app_session_key. An empty string is sent when none is
        // stored.
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        RequestParams params = new RequestParams("https://app.teacher-service.example/TeacherAPP25/"+"TeacherInfo/editAdr");
        params.setConnectTimeout(10 * 1000);
        params.addParameter("token", token);
        params.addParameter("province", province);
        params.addParameter("city", city);
        // Written before the request goes out, so the locally stored province and city change even
        // if the server call fails.
        SharedPreferencesUtils.setParam(this, "teacher_province",province);
        SharedPreferencesUtils.setParam(this, "teacher_city",city);




        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("市的数据",result.toString());
                if(!TextUtils.isEmpty(result)){
                    // No status field is checked here. The toast shows the server's msg for both
                    // accepted and rejected edits.
                    returnResult = new Gson().fromJson(result,ReturnResult.class);
                    Toast.makeText(CityLocaleActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
