package com.syrivel.atouch.infrastructure.android.statistic;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.syrivel.infrastructure.android.activity.PageFragmentActivity;
import com.syrivel.infrastructure.android.db.SQLiteQueryFactory;
import com.syrivel.infrastructure.android.db.SQLiteQueryUtils;
import com.syrivel.infrastructure.android.service.data.EventStatType;

import java.util.Date;

/**
 * Records statistics in the current edition's user data.
 */
public final class StatisticSender {

    private StatisticSender() {
    }

    /**
     * Records the event with the page last stored in the page history and the given values.
     */
    public static void sendFromCurrentPage(Context context, EventStatType type, String... values) {
        ContentValues statistic = new ContentValues();
        statistic.put("type", type.name());
        statistic.put("page", PageFragmentActivity.getCurrentPageId());
        statistic.put("statistic_values", TextUtils.join(";", values));
        statistic.put("time", SQLiteQueryUtils.formatDate(new Date()));
        SQLiteQueryFactory.getDatabase(context).insertOrThrow("userdata.statistic", null, statistic);
    }
}
