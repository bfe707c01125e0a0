/*
 * Schedules and runs a one-shot job that reads the two stored ad click counts from AppUsageUtils.
 * When StatsHelper allows statistics, it logs them with their sum to Firebase Analytics.
 * schedule() builds the job; the system later calls onStartJob, which does all the work
 * synchronously.
 */
package com.privolor.keyboard.theme.supercolor.helper.stats;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;

/**
 * After an ad click, sends the stored ad click counts as one analytics event once the device is
 * online. Scheduling again replaces a pending job, so clicks in a row send one event.
 */
@TargetApi(21)
public class StatisticsJobService extends JobService {

    /**
     * JobScheduler keys jobs by this id, so it must stay unique among this app's jobs.
     */
    static final int JOB_ID = 7401;

    public static void schedule(Context context) {
        // JobScheduler exists only from API 21, so older devices never send these stats.
        if (Build.VERSION.SDK_INT < 21) return;
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return;
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, StatisticsJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            if (StatsHelper.isEnabled(this)) {
                int nativeClicks = AppUsageUtils.getNativeClicks(this);
                int interstitialClicks = AppUsageUtils.getInterstitialClicks(this);
                Bundle bundle = new Bundle();
                bundle.putInt("native_clicks", nativeClicks);
                bundle.putInt("interstitial_clicks", interstitialClicks);
                // For example, 3 native and 2 interstitial clicks give clicks_total 5.
                bundle.putInt("clicks_total", nativeClicks + interstitialClicks);
                FirebaseAnalytics.getInstance(this).logEvent("ad_click_stats", bundle);
            }
        } catch (Exception e) {
            Log.e("StatisticsJobService", "onStartJob", e);
        }
        // false tells the system the work is already finished, so no jobFinished call is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
