/*
 * Base class for fragments hosted in a BaseActivity. In onCreate it receives IWXAPI, a lazy
 * TokenLoader and Gson from the app component, and in onActivityCreated it captures the host
 * activity. Toast, message and loading calls go to that activity, and so do the Gson and
 * NetworkService lookups. It owns a CompositeDisposable that is created on demand and disposed in
 * onDestroy, and several lifecycle callbacks also report to the Sensors fragment tracker. The
 * forwarding methods dereference activity, so they need onActivityCreated to have run first, since
 * the field is null until then.
 */
package com.cymezo.idpicture.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.R;

import com.google.gson.Gson;
import com.cymezo.idpicture.App;
import com.cymezo.idpicture.http.NetworkService;
import com.cymezo.idpicture.util.TokenLoader;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import dagger.Lazy;

import org.jetbrains.annotations.NotNull;

import androidx.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

public abstract class BaseFragment extends Fragment implements BaseView2 {

  protected BaseActivity activity;
  private CompositeDisposable disposables;

  @Inject protected IWXAPI iwxapi;
  @Inject protected Lazy<TokenLoader> tokenLoader;
  @Inject protected Gson gson;


  @NonNull
  @Override
  public CompositeDisposable getDisposable() {
    // A disposed composite would dispose anything later added to it, so a fresh one replaces it.
    // For example, after onDestroy disposes it, the next call returns a new, empty composite.
    if (disposables == null || disposables.isDisposed()) {
      disposables = new CompositeDisposable();
    }
    return disposables;
  }

  protected void setTitle(View view, String content) {
    // Does nothing when the view has no child with this id.
    TextView title = view.findViewById(R.id.title);
    if (title != null) {
      title.setText(content);
    }
  }

  protected View inflateView(@NonNull LayoutInflater inflater, ViewGroup container, int layoutId) {
    // Passing false for attachToRoot returns the inflated view without attaching it, leaving the
    // container to the fragment machinery.
    return inflater.inflate(layoutId, container, false);
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Fails fast instead of leaving activity null, since every forwarding method below
    // dereferences it.
    if (getActivity() instanceof BaseActivity) {
      activity = (BaseActivity) getActivity();
    } else {
      throw new RuntimeException("fragment created in wrong activity");
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection runs in onCreate, so the injected fields are set before any view or visibility
    // callback runs.
    App.instance.appComponent.injectFragment(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The guard skips the work when getDisposable was never called or the composite is already
    // disposed.
    if (disposables != null && !disposables.isDisposed()) {
      disposables.dispose();
    }
  }

  @Override
  public void showToast(@NonNull String message) {
    activity.showToast(message);
  }


  @Override
  public void showToastRes(int messageRes) {
    activity.showToastRes(messageRes);
  }

  @Override
  @SensorsDataInstrumented
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
  }

  @Override
  @SensorsDataInstrumented
  public void onResume() {
    super.onResume();
    FragmentTrackHelper.trackFragmentResume(this);
  }

  @Override
  @SensorsDataInstrumented
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
  }

  public void showLoading(@NotNull String message) {
    // Always passes false as the second argument to the activity's showLoading.
    activity.showLoading(message, false);
  }

  @Override
  public void showMessage(@NonNull String message) {
    activity.showMessage(message);
  }

  @Override
  @SensorsDataInstrumented
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
  }

  @Override
  public void dismissLoading() {
    activity.dismissLoading();
  }



  @NonNull
  @Override
  public Context getContext2() {
    // Returns the captured host activity, which is null before onActivityCreated.
    return activity;
  }

  @NonNull
  @Override
  public Gson getGson() {
    return activity.getGson();
  }

  @NonNull
  @Override
  public NetworkService getNetworkService() {
    return activity.getNetworkService();
  }

}
