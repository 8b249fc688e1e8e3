/*
 * Posts and cancels the app's two notifications: a book-update summary under id 1 and an ongoing
 * speech-playback notice under id 2. Both show methods build the same launcher Intent to
 * SplashActivity and wrap it in a PendingIntent with request code 0 and FLAG_UPDATE_CURRENT, so
 * the two notices share one PendingIntent. The cancel methods remove by those ids, so show and
 * cancel must keep the same numbers.
 */
package com.nordelor.changreader.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.nordelor.changreader.R;
import com.nordelor.changreader.bean.UpdateBookInfo;
import com.nordelor.changreader.ui.activity.SplashActivity;

import java.util.List;

public class NotificationUtils {

	/**
	 * 显示更新提示
	 *
	 * @param context
	 * @param updateBooks
	 */
	public static void showUpdateNotification(Context context, List<UpdateBookInfo.UpdateBook> updateBooks){
		// An empty list posts nothing; a null list throws here.
		if (updateBooks.isEmpty()) {
			return;
		}

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();

		// Expanded view lists one "name chapterName" line per book. The collapsed text shows only
		// the first book, and the title formats the count, e.g. 3 books passed to
		// notification_title_text.
		for (UpdateBookInfo.UpdateBook book : updateBooks) {
			style.addLine(book.name + " " + book.chapterName);
		}

		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClass(context, SplashActivity.class);
		// NEW_TASK lets the activity start from a non-activity context. RESET_TASK_IF_NEEDED with
		// the launcher category opens the app as its launcher icon would.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(context.getResources().getString(R.string.notification_title_text, updateBooks.size()))
				.setContentText(updateBooks.get(0).name + " " + updateBooks.get(0).chapterName)
				.setDefaults(Notification.DEFAULT_ALL)
				.setStyle(style)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.build();

		manager.notify(1, notification);
	}

	/**
	 * 显示正在播放的通知
	 *
	 * @param context
	 * @param bookName
	 */
	public static void showSpeechNotification(Context context, String bookName){
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClass(context, SplashActivity.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// setOngoing stops the user from swiping it away; it stays until cancelSpeechNotification
		// removes id 2.
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(context.getResources().getString(R.string.speech_notification_title_text, bookName))
				.setContentText(context.getResources().getString(R.string.speech_notification_content_text))
				.setOngoing(true)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.build();

		// The id is fixed, so calling again with another bookName replaces the existing notice
		// instead of adding one.
		manager.notify(2, notification);
	}

	/**
	 * 取消更新通知
	 *
	 * @param context
	 */
	public static void cancelUpdateNotification(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1); // 消除
	}

	/**
	 * 取消通知
	 *
	 * @param context
	 */
	public static void cancelSpeechNotification(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		manager.cancel(2); // 消除
	}
}
