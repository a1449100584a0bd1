/*
 * Ties PowerWatcherService to this widget and to Bluetooth links. The service starts when the
 * first instance is placed or when a device passing BtUtil's UUID check connects. It stops when
 * such a device disconnects or when no instance remains. A static RemoteViews built from
 * four_item_widget is created once and handed out by getRemoteView, and refreshView pushes
 * whatever it currently holds to every instance at once. onUpdate instead gives each id a fresh
 * copy of the bare layout.
 */
package com.test.airpodspowertool.controller.widgetController;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.RemoteViews;

import com.test.airpodspowertool.PowerWatcherService;
import com.test.airpodspowertool.R;
import com.test.airpodspowertool.util.BtUtil;
import com.test.airpodspowertool.util.LogUtil;

@SuppressLint("MissingPermission")
public class FourItemWidget extends AppWidgetProvider {

  private static final String TAG = "FourItemWidget";

  private BatteryManager batteryManager;

  /**
   * Never reset in this class, so values set on it carry over between refreshView calls instead of
   * starting from the layout each time.
   */
  private static RemoteViews remoteViews;

  /**
   * Names every instance of this provider, so one update call reaches all placed widgets.
   */
  private static ComponentName componentName;

  public static boolean hasWidget(final Context context){
    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
    int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, FourItemWidget.class));
    // An empty id array, as after the last instance is removed, gives false.
    return ids.length != 0;
  }

  /**
   * 위젯에서 공유하는 RemoteViews 를 반환
   */
  public static RemoteViews getRemoteView(final Context context){
    if (remoteViews == null)
      remoteViews = new RemoteViews(context.getPackageName(), R.layout.four_item_widget);
    return remoteViews;
  }

  /**
   * 위젯의 view 갱신용
   */
  public static void refreshView(Context context){
    if (componentName == null)
      componentName = new ComponentName(context, FourItemWidget.class);
    AppWidgetManager.getInstance(context).updateAppWidget(componentName, getRemoteView(context));
  }

  /**
   * Uses a new RemoteViews, not the shared one, so an instance updated here shows the layout's
   * defaults until the next refreshView.
   */
  static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId) {
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.four_item_widget);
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

  /**
   * 대상 기기의 연결/해제에 따라 서비스를 시작하거나 중지한다.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    // super runs first so standard widget broadcasts still reach onUpdate, onEnabled and
    // onDisabled before the Bluetooth actions are tested.
    super.onReceive(context, intent);
    if (intent == null) return;

    String action = intent.getAction();
    switch (action) {
      case BluetoothDevice.ACTION_ACL_CONNECTED:
      case BluetoothDevice.ACTION_ACL_DISCONNECTED:
        BluetoothDevice extraDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (extraDevice != null) {
          // Devices failing the UUID check are ignored, so they neither start nor stop the
          // service.
          if (!BtUtil.Companion.checkUUID(extraDevice)) return;

          // Only two actions fall through to here, so any action other than connected is a
          // disconnect.
          if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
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

  @Override
  public void onEnabled(Context context) {
    // 첫 위젯이 추가될 때 호출됩니다.
    // The service will be created upon adding the first widget.
    // 위젯의 첫 번째 인스턴스가 생성될 때 호출됩니다.
    PowerWatcherService.Companion.startService(context);
  }

  /**
   * The extra hasWidget check keeps the service running if the manager still lists any instance of
   * this provider.
   */
  @Override
  public void onDisabled(Context context) {
    // 마지막 위젯이 삭제될 때 호출됩니다.
    // 애플리케이션의 모든 위젯 인스턴스가 삭제되면 이 메서드가 호출됩니다.
    if (!hasWidget(context))
      PowerWatcherService.Companion.stopService(context);
  }
}
