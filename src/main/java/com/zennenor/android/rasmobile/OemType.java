/*
 * Enumerates OEM types, each with its own int value and an id returned by toREDOEMID that MainApp
 * passes to RCore. Constants built with one argument keep the default id 1000.
 */
package com.zennenor.android.rasmobile;

public enum OemType {
	OEM_ID_TYPE1(0),
	OEM_ID_ADT(1, 1001),
	OEM_ID_REVO(2, 1003),
	OEM_ID_SECURIX(3, 1011),
	OEM_ID_PACOM(4, 1002),
	OEM_ID_SPECO(5, 1004),
	OEM_ID_SIEMENS(6, 1005),
	OEM_ID_ATV(7, 1013),
	OEM_ID_TIS(8, 1007),
	OEM_ID_SYSCOM(9, 1012),
	OEM_ID_SKT(10),
	OEM_ID_S1(11, 1008),
	OEM_ID_IDIS(12, 1010),
	OEM_ID_IDIS_KOREA(13),
	OEM_ID_KT(14, 1006),
	OEM_ID_HDPRO(15, 1009),
	OEM_ID_INIT(16),
	OEM_ID_APOLLO(17),
	OEM_ID_COSTAR(18),
	OEM_ID_TBEYE(19),
	OEM_ID_NSOK(20),

	UNKNOWN(-1);
	
    /**
     * Matches the exact constant name. Any other input, including null, falls back to
     * OEM_ID_TYPE1, so "UNKNOWN" is the only string that yields UNKNOWN.
     */
    public static OemType fromName(String name) {
        for (OemType type : OemType.values()) {
            if (type.name().equals(name)) { return type; }
        }

        return OEM_ID_TYPE1;
    }

    /**
     * Also falls back to OEM_ID_TYPE1: fromValue(-1) gives UNKNOWN, while fromValue(21) gives
     * OEM_ID_TYPE1.
     */
    public static OemType fromValue(int val) {
        for (OemType type : OemType.values()) {
            if (type.value() == val) { return type; }
        }

        return OEM_ID_TYPE1;
    }

    private OemType(int val) {
		_value = val;
	}
    
	private OemType(int val, int redOemId) {
		_value = val;
		_REDOEMID = redOemId;
	}

    private int _value = -1;

    private int _REDOEMID = 1000; 

	public int value() { return _value; }
	
	public int toREDOEMID() { return _REDOEMID; }
}
