/*
 * Same service control as the four-item provider, for the two_item_widget layout.
 * PowerWatcherService starts when the first instance is placed or when a device passing BtUtil's
 * UUID check connects. It stops when such a device disconnects or asks to disconnect, or when the
 * last instance goes. The static RemoteViews from getRemoteView is built once and reused, and
 * refreshView pushes its current state to every instance. onUpdate instead sends each id a fresh
 * copy of the plain layout.
 */
package com.test.airpodspowertool.controller.widgetController;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.test.airpodspowertool.PowerWatcherService;
import com.test.airpodspowertool.R;
import com.test.airpodspowertool.util.BtUtil;
import com.test.airpodspowertool.util.LogUtil;

@SuppressLint("MissingPermission")
public class TwoItemWidget extends AppWidgetProvider {

  private static final String TAG = "TwoItemWidget";

  /**
   * Created lazily and never cleared here, so settings made on it persist across refreshView
   * calls.
   */
  private static RemoteViews remoteViews;

  private static ComponentName componentName;

  public static boolean hasWidget(final Context context){
    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
    int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, TwoItemWidget.class));
    // False only when the manager lists no instance of this provider.
    return ids.length != 0;
  }

  public static RemoteViews getRemoteView(final Context context){
    if (remoteViews == null)
      remoteViews = new RemoteViews(context.getPackageName(), R.layout.two_item_widget);
    return remoteViews;
  }

  public static void refreshView(final Context context){
    if (componentName == null)
      componentName = new ComponentName(context, TwoItemWidget.class);
    // Updating by component rather than by id replaces the views of all instances together.
    AppWidgetManager.getInstance(context).updateAppWidget(componentName, getRemoteView(context));
  }

  static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId) {
    // A fresh object, so this id shows the layout's defaults, not the shared object's state.
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.two_item_widget);
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                       int[] appWidgetIds) {
    // 현재 위젯이 여러개 존재한다고 가정
    // 각각에 대한 view 들을 정의하므로 for loop 로 호출
    for (int appWidgetId : appWidgetIds) {
      updateAppWidget(context, appWidgetManager, appWidgetId);
    }
  }

  @Override
  public void onEnabled(Context context) {
    // 첫 위젯이 추가될 때 호출됩니다.
    // The service will be created upon adding the first widget.
    // 위젯의 첫 번째 인스턴스가 생성될 때 호출됩니다.
    PowerWatcherService.Companion.startService(context);
  }

  @Override
  public void onDisabled(Context context) {
    // 마지막 위젯이 삭제될 때 호출됩니다.
    // 애플리케이션의 모든 위젯 인스턴스가 삭제되면 이 메서드가 호출됩니다.
    if (!hasWidget(context))
      PowerWatcherService.Companion.stopService(context);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    // Both are checked after super, which has already handled the standard widget broadcasts.
    if (context == null || intent == null) return;

    switch (intent.getAction()) {
      case BluetoothDevice.ACTION_ACL_CONNECTED:
      case BluetoothDevice.ACTION_ACL_DISCONNECTED:
      // A disconnect request is handled like a completed disconnect, so the service stops as soon
      // as the request is broadcast.
      case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
        BluetoothDevice extraDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (extraDevice != null) {
          // Other devices return early and leave the service as it is.
          if (!BtUtil.Companion.checkUUID(extraDevice)) return;

          // Anything not a connect here is one of the two disconnect actions, so it stops the
          // service.
          if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            LogUtil.INSTANCE.d(TAG, "target device connected");
            PowerWatcherService.Companion.startService(context);
          } else {
            LogUtil.INSTANCE.d(TAG, "target device disconnected");
            PowerWatcherService.Companion.stopService(context);
          }
        }
        break;

    }
  }
}
