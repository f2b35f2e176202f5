/*
 * Reads the location area code and cell ID of the serving cell from a TelephonyManager. On API 26
 * and later, each getter looks at the first entry of getAllCellInfo and reads its identity when
 * the entry type matches. Otherwise it falls back to the legacy getCellLocation reader, which
 * returns -1 when the location type doesn't match either.
 */
package com.pelrotor.android.device;

import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class CellInfoKt {
    public static final int getLac(@NotNull TelephonyManager telephonyManager) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
            CellInfo info = null;
            if(allCellInfo != null) {
                // firstOrNull yields null on an empty list, so an empty or null result leaves info
                // null. The instanceof test then fails and the legacy reader decides.
                info = CollectionsKt.firstOrNull(allCellInfo);
            }

            if(info instanceof CellInfoGsm) {
                CellIdentityGsm cellIdentity = ((CellInfoGsm)info).getCellIdentity();
                return cellIdentity.getLac();
            } else {
                return getLacFromCellLocation(telephonyManager);
            }
        } else {
            return getLacFromCellLocation(telephonyManager);
        }
    }


    /**
     * Legacy path: only a GsmCellLocation carries a LAC, so a CDMA or null location gives -1.
     */
    private static final int getLacFromCellLocation(@NotNull final TelephonyManager telephonyManager) {
        CellLocation cellLocation = telephonyManager.getCellLocation();
        return cellLocation instanceof GsmCellLocation ? ((GsmCellLocation)cellLocation).getLac() : -1;
    }


    public static final int getCid(@NotNull TelephonyManager telephonyManager) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
            CellInfo info = null;
            if(allCellInfo != null) {
                info = CollectionsKt.firstOrNull(allCellInfo);
            }

            if(info instanceof CellInfoGsm) {
                CellIdentityGsm cellIdentity = ((CellInfoGsm)info).getCellIdentity();
                return cellIdentity.getCid();
            } else if(info instanceof CellInfoCdma) {
                CellIdentityCdma cellIdentity = ((CellInfoCdma)info).getCellIdentity();
                return cellIdentity.getBasestationId();
            } else {
                return getCidFromCellLocation(telephonyManager);
            }
        } else {
            return getCidFromCellLocation(telephonyManager);
        }
    }


    private static final int getCidFromCellLocation(@NotNull final TelephonyManager telephonyManager) {
        CellLocation cellLocation = telephonyManager.getCellLocation();
        // Same order as the modern path: a GSM location gives its cell ID, a CDMA location its
        // base station ID, and anything else, null included, gives -1.
        return cellLocation instanceof GsmCellLocation ? ((GsmCellLocation)cellLocation).getCid() : (cellLocation instanceof CdmaCellLocation ? ((CdmaCellLocation)cellLocation).getBaseStationId() : -1);
    }

}
