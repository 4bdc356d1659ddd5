package com.dordetia.jsoa.activity.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dordetia.db.entity.CallLogs;
import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Handling of call logs.
 */
public class CallLogHelper {
	/**
	 * Action broadcast after a SIP call was added to the call log.
	 */
	private static final String ACTION_ANNOUNCE_SIP_CALLLOG = "de.ub0r.android.callmeter.SAVE_SIPCALL";

	/** {@link Uri} extra. */
	private static final String EXTRA_CALL_LOG_URI = "uri";
	/** Extra for ACTION_ANNOUNCE_SIP_CALLLOG: SIP provider. */
	public static final String EXTRA_SIP_PROVIDER = "provider";

	/**
	 * Add call to sip call log.
	 * 
	 * @param context
	 *            {@link Context}
	 * @param values
	 *            {@link ContentValues}
	 * @param extra
	 *            {@link ContentValues} with extra informations
	 */
	public static void addCallLog(final Context context, final ContentValues values, final ContentValues extra) {
		// The broadcast is sent only when the system call log insert returns a URI.
		final ContentResolver cr = context.getContentResolver();

		Uri resultUri = cr.insert(android.provider.CallLog.Calls.CONTENT_URI, values);
		if (resultUri != null) {
			final Intent intent = new Intent(ACTION_ANNOUNCE_SIP_CALLLOG);
			intent.putExtra(EXTRA_CALL_LOG_URI, resultUri.toString());
			// extra must be non-null. The provider extra is added only when present.
			final String sipProvider = extra.getAsString(EXTRA_SIP_PROVIDER);
			if (sipProvider != null) {
				intent.putExtra(EXTRA_SIP_PROVIDER, sipProvider);
			}
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Get {@link CallLogs} for a call without a name.
	 * 
	 * @param context
	 *            {@link Context}
	 * @param state
	 *            {@link State}
	 * @param date
	 *            start date
	 * @return {@link CallLogs}
	 */
	public static CallLogs logValuesForCall(final Context context, final State state, final long date, String number) {
		return logValuesForCall(context, state, date, number, null);
	}

	/**
	 * Get {@link CallLogs} for a call. The duration is measured from the start date.
	 * 
	 * @param context
	 *            {@link Context}
	 * @param state
	 *            {@link State}
	 * @param date
	 *            start date
	 * @param sipUrl
	 *            name stored in the log entry
	 * @return {@link CallLogs}
	 */
	public static CallLogs logValuesForCall(final Context context, final State state, final long date, String number,String sipUrl) {

		CallLogs callLogs = new CallLogs();
		callLogs.setNumber(number);
		
		DordetiaLog.v("CallLogHelper", "state: "+state+"   callStart:"+date);
		
		// date > 0 means the call was connected and date is its start. Otherwise the current time
		// is used.
		callLogs.setNewcall(date > 0 ? 1 : 0);

		callLogs.setDate(date > 0 ? date : System.currentTimeMillis());
		switch (state) {
		case INCOMING_HANG_UP:
		case INCOMING_VIDEO_HANG_UP:
			// Incoming calls get type 1 when connected and 3 when not, matching CallLog.Calls
			// INCOMING and MISSED. Only unconnected incoming calls are flagged new.
			callLogs.setType(date > 0 ? 1 : 3);
			callLogs.setNewcall(date > 0 ? 0 : 1);
			break;
		default:
			// Every other state logs type 2 (OUTGOING).
			callLogs.setType(2);
			callLogs.setNewcall(0);
			break;
		}
		// Whole seconds since start. A start 10 500 ms ago gives 10, and unconnected calls give 0.
		callLogs.setDuration(date > 0 ? (System.currentTimeMillis() - date) / 1000 : 0);
		// The own account goes into sipUrl, while the sipUrl parameter becomes the name.
		callLogs.setSipUrl(BackResult.phone + "@" + BackResult.serverback); 
		callLogs.setName(sipUrl);
		return callLogs;
	}
}
