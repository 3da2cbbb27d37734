/*
 * Collects the network operator and serving cell identifiers into a CellInfo. It returns null when
 * the SDK runs an online game and an empty CellInfo when there is no telephony service. Otherwise
 * it splits the operator code and, for a GSM or CDMA cell, copies the cell identifiers as strings.
 */
package com.ck.sdk.utils;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.ck.sdk.CKSDK;
import com.ck.sdk.bean.CellInfo;

/**
 * 获取基站信息
 */
public class CellLocationUtil {
    public static CellInfo getCellInfo(Context context) {
        if (CKSDK.getInstance().isOnlineGame()) {
            return null;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return new CellInfo();
        }
        String operator = telephonyManager.getNetworkOperator();
        LogUtil.iT("CellLocationUtil operator", operator);
        CellInfo cellInfo = new CellInfo();
        // An operator that is empty, is the text "null", or is shorter than five characters leaves
        // both codes empty and skips the cell lookup. Otherwise the first three characters are the
        // country code and the next two the network code, so "12345" gives "123" and "45"; any
        // further characters are dropped.
        if (TextUtils.isEmpty(operator) || "null".equals(operator) || operator.length() < 5) {
            cellInfo.setMobileCountryCode("");
            cellInfo.setMobileNetworkCode("");
        } else {
            cellInfo.setMobileCountryCode(operator.substring(0, 3));
            cellInfo.setMobileNetworkCode(operator.substring(3, 5));

            if (telephonyManager != null) {
                CellLocation cellLocation = telephonyManager.getCellLocation();
                if (cellLocation != null) {
                    // A cell location of any other type leaves the location fields and the signal
                    // type unset.
                    if (cellLocation instanceof GsmCellLocation) {
                        GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                        cellInfo.setLocationAreaCode(String.valueOf(gsmCellLocation.getLac()));
                        cellInfo.setCellId(String.valueOf(gsmCellLocation.getCid()));
                        cellInfo.setSignalType(CellInfo.SIGNAL_TYPE_GSM);
                    } else if (cellLocation instanceof CdmaCellLocation) {
                        CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                        cellInfo.setBid(String.valueOf(cdmaCellLocation.getBaseStationId()));
                        cellInfo.setSid(String.valueOf(cdmaCellLocation.getSystemId()));
                        cellInfo.setNid(String.valueOf(cdmaCellLocation.getNetworkId()));
                        cellInfo.setSignalType(CellInfo.SIGNAL_TYPE_CDMA);
                    }
                }
            }
        }
        return cellInfo;
    }
}
