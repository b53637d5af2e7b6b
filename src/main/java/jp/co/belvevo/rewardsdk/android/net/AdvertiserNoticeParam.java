package jp.co.belvevo.rewardsdk.android.net;

import java.util.HashMap;

/**
 * a Entity of advertise notice parameter.
 */
public class AdvertiserNoticeParam extends Param {
	
	/** The key for pPCode. */
	public static final String PARAM_KEY_PROGRAM_CODE = "pPCode";
	
	/** The program code to install apps. */
	private String programCode = null;
	
	/**
	 * Constructor.
	 * 
	 * @param publisherCode the publisher code.
	 * @param uuid the uuid.
	 * @param userId the user id.
	 * @param secureKey the secure key.
	 * @param programCode the program id for program code.
	 */
	public AdvertiserNoticeParam(String publisherCode, String uuid, String userId, String secureKey, String programCode) {
		super(publisherCode, uuid, userId, secureKey);
		this.programCode = (programCode == null) ? "" : programCode;
	}
	
	/**
	 * Convert to parameter map.
	 * 
	 * @return the parameter map.
	 */
	@Override
	public HashMap<String, String> toParamMap() {
		HashMap<String, String> paramMap = super.toParamMap();
		paramMap.put(PARAM_KEY_PROGRAM_CODE, this.programCode);
		return paramMap;
	}
	
	/**
	 * Convert to parameter string.
	 * 
	 * @return the parameter string.
	 */
	@Override
	public String toParamString() {
		String param = super.toParamString();
		
		StringBuilder builder = new StringBuilder(param);
		builder.append("&");
		builder.append(PARAM_KEY_PROGRAM_CODE);
		builder.append("=");
		builder.append(this.programCode);
		
		return builder.toString();
	}
	
	/**
	 * Select the field for verifier.
	 * 
	 * @return the field for verifier.
	 */
	@Override
	protected String selectVerifierField() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.publisherCode);
		builder.append(this.userId);
		builder.append(this.uuid);
		builder.append(this.programCode);
		builder.append(this.secureKey);
		return builder.toString();
	}
	
	/**
	 * @return the programCode
	 */
	public String getProgramCode() {
		return programCode;
	}
	/**
	 * @param programCode the programCode to set
	 */
	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}
	
}
