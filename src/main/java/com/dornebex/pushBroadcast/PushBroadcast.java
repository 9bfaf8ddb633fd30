/*
 * Schedules or cancels a wake-up alarm that broadcasts a reminder message to
 * CheckLoginPushReceiver, picking the next of two daily slots from the current time.
 */
package com.dornebex.pushBroadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PushBroadcast
{
    public static void startBroadcast(boolean isCreate, Context context){
        //获取当前时间
        SimpleDateFormat format_today = new SimpleDateFormat("HHmm");
        String today = format_today.format(new Date(System.currentTimeMillis()));
        SimpleDateFormat format_today_date = new SimpleDateFormat("yyyyMMdd");
        String todayDate = format_today_date.format(new Date(System.currentTimeMillis()));
        // The HHmm and yyyyMMdd strings become integers, so 09:30 gives 930 and the slot checks
        // below compare plain numbers.
        int today_int = Integer.valueOf(today);
        int today_date_int = Integer.valueOf(todayDate);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        // Stays 0 if parsing fails, which puts the trigger two seconds after the epoch, so the
        // alarm fires at once.
        long startTime = 0;
        String pushMsg = "你冷落我了...其实我要的并不多...只愿你不忙时能想起我...";
        // Up to 12:00 the target is today's noon. At 18:00 or later it is noon of the next day,
        // and in between it is today's 18:00 with the second message. At exactly 1200 the noon
        // target may already be past, and AlarmManager delivers a past trigger time immediately.
        if(today_int<=1200){
            try {
                Date date = dateFormat.parse(todayDate+" 12:00:00"); // 要跳转的时间
                startTime = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else if(today_int>=1800){
            try {
                // Adds one to the yyyyMMdd number to name the next day before it is parsed.
                String temp = (today_date_int+1)+"";
                Date date = dateFormat.parse(temp+" 12:00:00"); // 要跳转的时间
                startTime = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else if(today_int>1200&&today_int<1800){
            try {
                Date date = dateFormat.parse(today_date_int+" 18:00:00"); // 要跳转的时间
                startTime = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            pushMsg = "主人别不理我...我孤单时，希望你能多陪陪我..";
        }else{
            pushMsg = null;
        }
        Intent intent = null;
        AlarmManager am = null;
        PendingIntent sender = null;
        //通过Alarm进行消息推送
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        intent = new Intent(context, CheckLoginPushReceiver.class);
        //传值推送的具体消息
        Bundle bundle=new Bundle();
        bundle.putString("pushMsg",pushMsg);
        intent.putExtras(bundle);
        // Same request code and intent each call, so cancel matches the alarm set earlier and a
        // new set replaces it, with this call's message.
        sender = PendingIntent.getBroadcast(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // True arms the alarm two seconds after the chosen time. False cancels the alarm this
        // PendingIntent matches, and the computed time is not used.
        if (isCreate) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            calendar.add(Calendar.SECOND, 2);
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }else{
            am.cancel(sender);
        }
    }
}
