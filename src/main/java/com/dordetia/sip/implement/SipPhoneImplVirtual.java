/*
 * Same phone as SipPhoneImpl, except the org map is a fixed, generated one instead of the SipUtil
 * data: a department keyed "0" and twenty users under it.
 */
package com.dordetia.sip.implement;

import android.content.Context;

import com.dordetia.sip.lib.OrgElement;

import java.util.LinkedHashMap;
import java.util.Map;

public class SipPhoneImplVirtual extends SipPhoneImpl {
	private static final String TAG = "SipPhoneImplVirtual";

	public SipPhoneImplVirtual(Context context) {
		super(context);
	}

	@Override
	public Map<String, OrgElement> getMapOrgStruct() {
		 

		Map<String, OrgElement> mapOrg = new LinkedHashMap<String, OrgElement>();

		OrgElement orgNew = new OrgElement("0", "调度部门", false, true, "", 0,
				false, "", "", "dep", 0, 0);

		mapOrg.put("0", orgNew);

		// Keys run "1000" to "1019"; LinkedHashMap keeps the department first and the users in
		// that order.
		for (int i = 0; i < 20; i++) {

			OrgElement userNew = new OrgElement("" + i, ""+(i+1000), false, false,
					"0", 0, false, "", ""+(i+1000), "user", i, 0);
			
			mapOrg.put(""+(i+1000), userNew);
		}

		return mapOrg;

	}
}
