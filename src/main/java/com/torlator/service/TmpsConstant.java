/*
 * Holds the shared constants for the tire-pressure monitoring code: intent extra keys for each
 * wheel's pressure, temperature and warning, broadcast action strings, the text commands and
 * replies exchanged with the tire-pressure device, and small integer codes for wheel positions,
 * units, language, sound and reply types. None of it has state or behavior. Each value is a
 * contract between whoever sends a key or code and whoever reads it, so changing a string or
 * number here changes what both sides must agree on.
 */
package com.torlator.service;

public class TmpsConstant {
	/** 右前轮 */
	public static final String EXTRA_TIRE_PRESSURE_TOP_RIGHT = "EXTRA_TIRE_PRESSURE_TOP_RIGHT";
	/** 右后轮 */
	public static final String EXTRA_TIRE_PRESSURE_BOTTOM_RIGHT = "EXTRA_TIRE_PRESSURE_BOTTOM_RIGHT";
	/** 左前轮 */
	public static final String EXTRA_TIRE_PRESSURE_TOP_LEFT = "EXTRA_TIRE_PRESSURE_TOP_LEFT";
	/** 左后轮 */
	public static final String EXTRA_TIRE_PRESSURE_BOTTOM_LEFT = "EXTRA_TIRE_PRESSURE_BOTTOM_LEFT";

	/** 右前轮预警 */
	public static final String EXTRA_TIRE_PRESSURE_TOP_RIGHT_WARNING = "EXTRA_TIRE_PRESSURE_TOP_RIGHT_WARNING";
	/** 右后轮预警 */
	public static final String EXTRA_TIRE_PRESSURE_BOTTOM_RIGHT_WARNING = "EXTRA_TIRE_PRESSURE_BOTTOM_RIGHT_WARNING";
	/** 左前轮预警 */
	public static final String EXTRA_TIRE_PRESSURE_TOP_LEFT_WARNING = "EXTRA_TIRE_PRESSURE_TOP_LEFT_WARNING";
	/** 左后轮预警 */
	public static final String EXTRA_TIRE_PRESSURE_BOTTOM_LEFT_WARNING = "EXTRA_TIRE_PRESSURE_BOTTOM_LEFT_WARNING";

	/** 开关tmps */
	public static final String EXTRA_ACTION_TIRE_PRESSURE_TURN_ON_OFF = "EXTRA_ACTION_TURN_ON_OFF_TIRE_PRESSURE";

	/** 轮胎温度 */
	public static final String EXTRA_TIRE_TEMPERATURE_TOP_RIGHT = "EXTRA_TIRE_TEMPERATURE_TOP_RIGHT";
	/**
	 * The remaining temperature keys follow the top-right one, and each key's text equals its
	 * constant name.
	 */
	public static final String EXTRA_TIRE_TEMPERATURE_BOTTOM_RIGHT = "EXTRA_TIRE_TEMPERATURE_BOTTOM_RIGHT";
	public static final String EXTRA_TIRE_TEMPERATURE_TOP_LEFT = "EXTRA_TIRE_TEMPERATURE_TOP_LEFT";
	public static final String EXTRA_TIRE_TEMPERATURE_BOTTOM_LEFT = "EXTRA_TIRE_TEMPERATURE_BOTTOM_LEFT";

	/** 轮胎温度预警 */
	public static final String EXTRA_TIRE_TEMPERATURE_TOP_RIGHT_WARNING = "EXTRA_TIRE_TEMPERATURE_TOP_RIGHT_WARNING";
	public static final String EXTRA_TIRE_TEMPERATURE_BOTTOM_RIGHT_WARNING = "EXTRA_TIRE_TEMPERATURE_BOTTOM_RIGHT_WARNING";
	public static final String EXTRA_TIRE_TEMPERATURE_TOP_LEFT_WARNING = "EXTRA_TIRE_TEMPERATURE_TOP_LEFT_WARNING";
	public static final String EXTRA_TIRE_TEMPERATURE_BOTTOM_LEFT_WARNING = "EXTRA_TIRE_TEMPERATURE_BOTTOM_LEFT_WARNING";

	/**
	 * The matching unit codes are TireTemp and TmpsInd.TMPS_PRESSURE_UNIT_*, which both run 0 to 3
	 * in the order PSI, BAR, KPA, KG.
	 */
	public static final String EXTRA_TIRE_PRESSURE_UNIT = "EXTRA_TIRE_PRESSURE_UNIT";
	/** 轮胎状态-低气压报警 */
	public static final int EXTRA_TIRE_PRESSURE_STATUS_LOW = 1;
	/** 轮胎状态-高气压报警 */
	public static final int EXTRA_TIRE_PRESSURE_STATUS_HIGH = 2;
	/** 轮胎状态-其他 */
	public static final int EXTRA_TIRE_PRESSURE_STATUS_OTHER = 3;
	/** 轮胎状态-全部为正常 */
	public static final int EXTRA_TIRE_PRESSURE_STATUS_NORMAL = 0;

	public static final String NOTIFY_UI_TIRE_PRESSURE_CHANGE = "NOTIFY_UI_TIRE_PRESSURE_CHANGE";

	/**
	 * 切换语言action
	 */
	public static final String TMPS_CHANGE_LAUNAGE_ACTION = "com.syt.CHANGE_LAUNAGE_ACTION";
	/**
	 * 开启TMPS　的action
	 */
	public static final String TMPS_ACTION_SERVICE = "com.android.ACTION_START_TMPS";
	/**
	 * 开启TMPS　的气泡的action
	 */
	public static final String TMPS_ACTION_TURN_ON_BUBBLE = "com.android.TMPS_ACTION_TURN_ON_BUBBLE";

	/**
	 * Tmps 自定义指令名称(这个是和胎压通信的)
	 */
	public interface TmpsCmd {
		/** 开始配对 */
		String CMD_START_PAIR = "$L0#";
		/**
		 * Every command in this group is text that begins with '$' and ends with '#'.
		 */
		String CMD_CANCEL_PAIR = "$LX#";
		String CMD_AUTO_QUERY_MODE = "$TO#";
		String CMD_CANCEL_AUTO_QUERY = "$T1#";
		String CMD_RESTORE_FACTORY = "$R#";
		String CMD_QUERY_TMPS_ID = "$T4#";
		String CMD_QUERY_TMPS_ALART_VALUE = "$T5#";
		String CMD_QUERY_TMPS_INFO = "$W1#";

		/** 开始配对返回 */
		String IND_START_PAIR = "A";
		/** 配对状态返回 成功 */
		String IND_PAIR_SUCCESS = "S";
		/** 配对状态返回 失败 */
		String IND_PAIR_FAILED = "E";
		/**
		 * Unlike the single-letter pairing replies above, these reply markers all end in "S#".
		 */
		String IND_TEMPERATURE_TTT = "TttS#";
		String IND_PRESSURE_UPP = "UppS#";
		String IND_PRESSURE_LPP = "LppS#";
		String IND_EXCHANGE_RESULT = "EXS#";
		String IND_RESTORE_FACTORY = "RS#";
	}


	/**
	 * 轮胎位置
	 *
	 */
	public interface TirePosition{
		/** 左前 */
		public int TOP_LEFT = 0;
		/** 右前 */
		public int TOP_RIGHT = 1;
		/** 左后 */
		public int BOTTOM_LEFT = 2;
		/** 右后 */
		public int BOTTOM_RIGHT = 3;
		/** 备胎 */
		public  int FIVE_TIRE=4;
	}
	/**
	 * 胎压单位
	 *
	 */
	public interface TireTemp{
		/** PSI */
		public int PSI = 0;
		/** BAR */
		public int BAR = 1;
		/** KPA */
		public int KPA = 2;
		/** KG */
		public int KG = 3;
	}
	/**
	 * 温度单位
	 *
	 */
	public interface TireTempUnit{
		/** 摄氏度 */
		public int TMPS_TEMP_UNIT_SHESHIDU = 0;
		/** 华氏度 */
		public int TMPS_TEMP_UNIT_SHESHIF = 1;
	}
	/**
	 * Holds preference key names, unit display strings and numeric codes.
	 */
	public interface TmpsInd{
		String TMPS_LANGUAGE_KEY = "tmps_language_key";//字段语言
		String TMPS_BUBBLE_ALPHA = "tmps_bubble_alpha";
		String TMPS_PRESSURE_KEY = "tmps_pressure_key";
		String TMPS_TEMP_KEY = "tmps_temperature_key";
		String TMPS_SOUND_KEY = "tmps_sound_key";

		String TMPS_IMEI_CURRENT = "imei_current";
		/** 压力单位 */
		String TMPS_PRESSURE_STR_UNIT_PSI = "Psi";
		/**
		 * These display strings follow the same PSI, BAR, KPA, KG order as the numeric unit codes
		 * 0 to 3 below.
		 */
		String TMPS_PRESSURE_STR_UNIT_BAR = "Bar";
		String TMPS_PRESSURE_STR_UNIT_KPA = "Kpa";
		String TMPS_PRESSURE_STR_UNIT_KG = "Kg";
		/**
		 * These escapes are the degree Celsius and degree Fahrenheit signs, matching TireTempUnit
		 * codes 0 (Celsius) and 1 (Fahrenheit).
		 */
		String TMPS_TEMP_STR_UNIT_SHESHIDU = "\u2103";//℃
		String TMPS_TEMP_STR_UNIT_SHESHIF = "\u2109";// ℉
		/** 压力单位 PSI*/
		public int TMPS_PRESSURE_UNIT_PSI = 0;
		/** 压力单位 BAR */
		public int TMPS_PRESSURE_UNIT_BAR = 1;
		/** 压力单位 KPA */
		public int TMPS_PRESSURE_UNIT_KPA = 2;
		/** 压力单位 KG */
		public int TMPS_PRESSURE_UNIT_KG = 3;

		/**
		 * The sound switch is inverted relative to a boolean: 0 means on and 1 means off.
		 */
		public int TMPS_TEMP_SOUND_ON = 0;
		public int TMPS_TEMP_SOUND_OFF = 1;
		/**
		 * These position codes repeat TirePosition's 0 to 3 order for the four wheels and have no
		 * entry for the spare, which TirePosition numbers 4.
		 */
		public  int TMPS_LEFT_FRONT_POSITION =0;
		public  int TMPS_RIGHT_FRONT_POSITION =1;
		public  int TMPS_LEFT_BACK_POSITION =2;
		public  int TMPS_RIGHT_BACK_POSITION =3;
		/**
		 * Language codes run 0 to 2 in the order declared.
		 */
		public  int TMPS_LANGUAGE_JIANTI =0;
		public  int TMPS_LANGUAGE_FANTI =1;
		public  int TMPS_LANGUAGE_ENGLISH =2;

		/** 返回类型, 3 是配对状态返回 */
		public  byte TMPS_BASE_INFO =1;
		/**
		 * Reply-type codes are bytes from 1 to 4, so 0 is not a valid reply type, and 3 marks a
		 * pairing-status reply.
		 */
		public  byte TMPS_SETTING_INFO =2;
		public  byte TMPS_PAIR_STATUS =3;
		public  byte TMPS_OPERATE_RESULT =4;
	}

}
