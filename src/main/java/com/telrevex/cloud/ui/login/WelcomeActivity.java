package com.telrevex.cloud.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import app.util.PrefUtil;
import app.util.ViewUtil;

import com.telrevex.cloud.App;
import com.telrevex.cloud.Constants;
import com.telrevex.cloud.EvidenceUploader;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.LiveRecordingBean;
import com.telrevex.cloud.bean.PhotoEvidBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserInfoRecord;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.jacky.log.AppLogger;
import com.jacky.table.DbHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        ViewUtil.startActivity(self(), LoginRegisterActivity.class);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Observable.create(this::initAppData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::navigateAfterInit, e -> autoLoginOrNavigate());
    }

    private void initAppData(ObservableEmitter<Object> emitter) throws Exception {
        App.getDatabase().init(getApplicationContext(), Constants.EVIDENCE_CLASSES);
        migrateOldData();
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void navigateAfterInit(Object o) throws Exception {
        autoLoginOrNavigate();
    }

    private void autoLoginOrNavigate() {
        // 1. 需要老用户直接登录
        if (PrefUtil.getBoolean("file_user", "isAutomaticLogin")) {
            String username = PrefUtil.getString("file_user", "loginAccount");
            String password = PrefUtil.getString("file_user", "loginPassword");

            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                ViewUtil.startActivity(this, LoginRegisterActivity.class);
            } else {
                autoLogin(username, password);
            }
        } else {
            // 2. 否则延时一会，进入相应页面
            Observable.timer(2, TimeUnit.SECONDS)
                    .subscribe(this::navigateAfterDelay);
        }
    }

    private void navigateAfterDelay(Long l) throws Exception {
        if (PrefUtil.getInt("file_common", "guide_version")>= 2) {
            ViewUtil.startActivity(self(), LoginRegisterActivity.class);
        } else {
            PrefUtil.putInt("file_common", "guide_version", 2);
            ViewUtil.startActivity(self(), GuideActivity.class);
        }
    }

    private void autoLogin(String username, String password) {
        int userType = PrefUtil.getInt("file_user", "userType");
        boolean loginByUserId = "====".equals(password);
        (loginByUserId ? RetrofitClient.getService(ApiService2.class)
          .loginByUserId()
          : RetrofitClient.getService(ApiService2.class)
          .login(username, password, userType))
          .compose(RetrofitClient.getTransformer())
          .subscribe(new ResponseObserver<UserBean>() {
              @Override
              public void onSuccess(UserBean data) {
                  if (TextUtils.isEmpty(data.orgId)) {
                      ViewUtil.startActivity(self(), LoginRegisterActivity.class);
                  } else {
                      LoginActivity.handleLoginResult(self(), username, password, data);
                  }
              }

              @Override
              public void showError(int code, String msg) {
                  UserBean data = EvidenceUploader.findUser(code);
                  if (data == null) {
                      if (code == 6)
                          return;
                      super.showError(code, msg);
                      ViewUtil.startActivity(self(), LoginRegisterActivity.class);
                  } else {
                      LoginActivity.handleLoginResult(self(), username, password, data);
                  }
              }

              @Override
              public void onFailureWithData(int code, String msg, UserBean data) {
                  if (code == 6) {
                      LoginActivity.handleLoginResult(self(), username, password, data);
                  }
              }
          });
    }


    private void migrateOldData() {
        PrefUtil.getInt("file_common", "guide_version");

        boolean bool = PrefUtil.getBoolean("locBoolean","isAutomaticLogin");
        if(bool ==true){
            PrefUtil.putBoolean("file_user", "isAutomaticLogin",bool);
            PrefUtil.remove("locBoolean", "isAutomaticLogin");
        }
        // 上次登录的账号
        String username = PrefUtil.getString("locString", "loginAccount");
        if(!TextUtils.isEmpty(username)){
            PrefUtil.putString("file_user", "loginAccount", username);
            PrefUtil.remove("locString", "loginAccount");
        }
        // 上次登录的密码
        String pw = PrefUtil.getString("locString", "loginPassword");
        if(!TextUtils.isEmpty(pw)){
            PrefUtil.putString("file_user", "loginPassword", pw);
            PrefUtil.remove("locString", "loginPassword");
        }

        String userType = PrefUtil.getString("locString", "userType");
        if(!TextUtils.isEmpty(userType)){
            PrefUtil.putInt("file_user", "userType", Integer.parseInt(userType));
            PrefUtil.remove("locString", "userType");
        }

        File dbFile = this.getDatabasePath("test.db");
        if (dbFile.exists()) {
            DbHelper oldDb = new DbHelper(this, "test.db");

            // 照片
            if (oldDb.tableExists(PhotoEvidBean.class)) {
                List<PhotoEvidBean> list = oldDb.queryAll(PhotoEvidBean.class);
                App.getDatabase().insertAll(list);
                oldDb.dropTable(PhotoEvidBean.class);
            }

            // 个人信息
            if (oldDb.tableExists(UserInfoRecord.class)) {
                List<UserInfoRecord> list = oldDb.queryAll(UserInfoRecord.class);
                App.getDatabase().insertAll(list);
                oldDb.dropTable(UserInfoRecord.class);
            }

            oldDb.close();
            dbFile.delete();
        }


        List<EvidBean> newBeanList = new ArrayList<>();
        DbHelper newDb = App.getDatabase();
        // 迁移所有的照片
        if (newDb.tableExists(PhotoEvidBean.class)) {
            List<PhotoEvidBean> photoList = newDb.queryAll(PhotoEvidBean.class);

            AppLogger.debug("PhotoEvidBean", photoList.size());
            for (PhotoEvidBean bean : photoList) {
                newBeanList.add(new EvidBean(
                        bean.getCreateTime(),
                        bean.getEvidName(),
                        bean.evidId,
                        5,
                        "",
                        bean.isOfflineEvid?0:1,
                        bean.isOfflineEvid,
                        bean.userId,
                        bean.orgId,
                        bean.localPath,
                        bean.fileMd5,
                        false)
                );
            }
        }

        // 迁移所有的录音录像
        if (newDb.tableExists(LiveRecordingBean.class)) {
            List<LiveRecordingBean> recordList = newDb.queryAll(LiveRecordingBean.class);

            AppLogger.debug("LiveRecordingBean", recordList.size());
            for (LiveRecordingBean bean : recordList) {
                newBeanList.add(new EvidBean(
                        bean.getCreateTime(),
                        bean.getEvidName(),
                        bean.evidId,
                        8,
                        bean.duration,
                        1,
                        false,
                        bean.userId,
                        bean.orgId,
                        bean.filePath,
                        bean.md5,
                        false)
                );
            }
        }

        // 批量插入
        newDb.insertAll(newBeanList);

        // 删除旧的
        newDb.dropTable(PhotoEvidBean.class);
        newDb.dropTable(LiveRecordingBean.class);
    }

    @Override
    public boolean needsToolBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_activity;
    }
}
