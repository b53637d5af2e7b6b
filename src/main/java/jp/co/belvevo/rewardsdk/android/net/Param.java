package jp.co.belvevo.rewardsdk.android.net;

import java.util.HashMap;

import jp.co.belvevo.rewardsdk.android.util.Encryption;

/**
 * a Entity of generic parameter.
 */
public class Param {
	
	/** The key for pCode. */
	public static final String PARAM_KEY_PUBLISHER_CODE = "pCode";
	
	/** The key for sv. */
	public static final String PARAM_KEY_VERSION = "sv";
	
	/** The key for uId. */
	public static final String PARAM_KEY_UID = "uId";
	
	/** The key for dId. */
	public static final String PARAM_KEY_UUID = "dId";
	
	/** The key for v. */
	public static final String PARAM_KEY_VERIFIER = "v";
	
	/** The publisher code. */
	protected String publisherCode = "";
	
	/** The user id. */
	protected String userId = "";
	
	/** The device uuid. */
	protected String uuid = "";
	
	/** The secure key to set by setSecureKey() */
	protected String secureKey = "";
	
	/**
	 * Constructor.
	 * 
	 * @param publisherCode the publisher code.
	 */
	public Param(String publisherCode) {
		this.publisherCode = (publisherCode == null) ? "" : publisherCode;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param publisherCode the publisher code.
	 * @param uuid the uuid.
	 * @param userId the user id.
	 * @param secureKey the secure key.
	 */
	public Param(String publisherCode, String uuid, String userId, String secureKey) {
		this(publisherCode);
		this.uuid      = (uuid      == null) ? "" : uuid;
		this.userId    = (userId    == null) ? "" : userId;
		this.secureKey = (secureKey == null) ? "" : secureKey;
	}
	
	/**
	 * Convert to parameter map.
	 * 
	 * @return the parameter map.
	 */
	public HashMap<String, String> toParamMap() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(PARAM_KEY_PUBLISHER_CODE, this.publisherCode);
		paramMap.put(PARAM_KEY_UUID, this.uuid);
		paramMap.put(PARAM_KEY_VERSION, "2.0.3");
		
		String verifier = generateVerifier();
		paramMap.put(PARAM_KEY_UID, this.userId);
		paramMap.put(PARAM_KEY_VERIFIER, verifier);
		
		return paramMap;
	}
	
	/**
	 * Generate verifier.
	 * 
	 * @return the verifier string.
	 */
	private String generateVerifier() {
		String verifier = "";
		
		if (!secureKey.equals("") && !userId.equals("")) {
			String verifierField = this.selectVerifierField();
			Encryption encryption = new Encryption();
			
			verifier = encryption.toHashValue(verifierField);
		}
		
		return verifier;
	}
	
	/**
	 * Select the field for verifier.
	 * 
	 * @return the field for verifier.
	 */
	protected String selectVerifierField() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.publisherCode);
		builder.append(this.userId);
		builder.append(this.uuid);
		builder.append(this.secureKey);
		return builder.toString();
	}
	
	/**
	 * Convert to parameter string.
	 * 
	 * @return the parameter string.
	 */
	public String toParamString() {
		StringBuilder builder = new StringBuilder();
		
		String publisherCode = this.publisherCode;
		String uuid          = this.uuid;
		String userId        = this.userId;
		
		String verifier      = generateVerifier();
		
		builder.append(PARAM_KEY_PUBLISHER_CODE); builder.append("="); builder.append(publisherCode);
		builder.append("&");
		builder.append(PARAM_KEY_UUID);           builder.append("="); builder.append(uuid);
		builder.append("&");
		builder.append(PARAM_KEY_UID);            builder.append("="); builder.append(userId);
		
		builder.append("&");
		builder.append(PARAM_KEY_VERSION);        builder.append("="); builder.append("2.0.3");
		
		builder.append("&");
		builder.append(PARAM_KEY_VERIFIER);       builder.append("="); builder.append(verifier);
		
		return builder.toString();
	}
	
	/**
	 * Convert to parameter string which contains short information.
	 * 
	 * @return the parameter string.
	 */
	public String toShortParamString() {
		StringBuilder builder = new StringBuilder();
		
		String publisherCode = this.publisherCode;
		
		builder.append(PARAM_KEY_PUBLISHER_CODE); builder.append("="); builder.append(publisherCode);
		builder.append("&");
		builder.append(PARAM_KEY_VERSION);        builder.append("="); builder.append("2.0.3");
		
		return builder.toString();
	}
	
	/**
	 * @return the publisherCode
	 */
	public String getPublisherCode() {
		return publisherCode;
	}
	/**
	 * @param publisherCode the publisherCode to set
	 */
	public void setPublisherCode(String publisherCode) {
		this.publisherCode = publisherCode;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = (userId == null) ? "" : userId;
	}

	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return the secureKey
	 */
	public String getSecureKey() {
		return secureKey;
	}

	/**
	 * @param secureKey the secureKey to set
	 */
	public void setSecureKey(String secureKey) {
		this.secureKey = (secureKey == null) ? "" : secureKey;
	}
	
}
