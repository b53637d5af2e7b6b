package jp.co.belvevo.rewardsdk.android.net;

import java.util.HashMap;

import jp.co.belvevo.rewardsdk.android.util.Encryption;

/**
 * a Entity of Show-offer parameter.
 */
@SuppressWarnings("unused")
public class ShowOfferParam{
	/** The key for sv. */
	public static final String PARAM_KEY_VERSION = "sv";
	/** The key for pcode. */
	public static final String PARAM_KEY_PUBLISHER_CODE = "pcode";

	/** The key for did. */
	public static final String PARAM_KEY_UUID = "did";

	/** The key for uid. */
	public static final String PARAM_KEY_UID = "uid";

	/** The key for it. */
	public static final String PARAM_KEY_INCENTIVE = "it";

	/** The key for page. */
	public static final String PARAM_KEY_PAGE = "page";

	/** The key for v. */
	public static final String PARAM_KEY_VERIFIER = "v";

	/** The key for count. */
	public static final String PARAM_KEY_COUNT = "count";

	/** The key for odr. */
	public static final String PARAM_KEY_ORDER = "odr";

	/** The key for wr. */
	public static final String PARAM_KEY_WHERE = "wr";

	/** The publisher code. */
	protected String publisherCode = "";

	/** The user id. */
	protected String userId = "";

	/** The device uuid. */
	protected String uuid = "";

	/** The secure key to set by setSecureKey() */
	protected String secureKey = "";

	/** The incentive of advertiser for install apps. */
	private String incentive = null;

	/** The page number of advertiser list. */
	private String page = null;

	/** The count of advertiser list. */
	private String count = null;

	/** The order parameter of the list. */
	private String order = null;

	/** The where parameter of the list. */
	private String where = null;

	/**
	 * Constructor.
	 * 
	 * @param publisherCode
	 *            the publisher code.
	 * @param uuid
	 *            the uuid.
	 * @param userId
	 *            the user id.
	 * @param secureKey
	 *            the secure key.
	 * @param incentive
	 *            the incentive of advertiser for install apps.
	 * @param page
	 *            the page number of advertiser list.
	 * @param count
	 *            the count of advertiser list.
	 */
	public ShowOfferParam(String publisherCode, String uuid, String userId,
			String secureKey, String incentive, Integer page, Integer count,
			String order, String where) {

		this.publisherCode = (publisherCode == null) ? "" : publisherCode;
		this.uuid = (uuid == null) ? "" : uuid;
		this.userId = (userId == null) ? "" : userId;
		this.secureKey = (secureKey == null) ? "" : secureKey;

		this.incentive = (incentive == null) ? "" : incentive;
		this.page = (page == null) ? "" : String.valueOf(page);
		this.count = (count == null) ? "" : String.valueOf(count);
		this.order = (order == null) ? "" : order;
		this.where = (where == null) ? "" : where;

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

		paramMap.put(PARAM_KEY_INCENTIVE, this.incentive);
		paramMap.put(PARAM_KEY_PAGE, this.page);
		paramMap.put(PARAM_KEY_COUNT, this.count);

		paramMap.put(PARAM_KEY_ORDER, this.order);
		paramMap.put(PARAM_KEY_WHERE, this.where);

		return paramMap;
	}

	/**
	 * Convert to parameter string.
	 * 
	 * @return the parameter string.
	 */
	public String toParamString() {
		StringBuilder builder = new StringBuilder();

		String publisherCode = this.publisherCode;
		String uuid = this.uuid;
		String userId = this.userId;

		String verifier = generateVerifier();

		String incentive = this.incentive;
		String page = this.page;
		String count = this.count;

		String order = this.order;
		String where = this.where;

		builder.append(PARAM_KEY_PUBLISHER_CODE);
		builder.append("=");
		builder.append(publisherCode);
		builder.append("&");
		builder.append(PARAM_KEY_UUID);
		builder.append("=");
		builder.append(uuid);
		builder.append("&");
		builder.append(PARAM_KEY_UID);
		builder.append("=");
		builder.append(userId);
		builder.append("&");
		builder.append(PARAM_KEY_VERSION);
		builder.append("=");
		builder.append("2.0.3");
		builder.append("&");
		builder.append(PARAM_KEY_VERIFIER);
		builder.append("=");
		builder.append(verifier);

		builder.append("&");
		builder.append(PARAM_KEY_INCENTIVE);
		builder.append("=");
		builder.append(incentive);
		builder.append("&");
		builder.append(PARAM_KEY_PAGE);
		builder.append("=");
		builder.append(page);
		builder.append("&");
		builder.append(PARAM_KEY_COUNT);
		builder.append("=");
		builder.append(count);
		builder.append("&");
		builder.append(PARAM_KEY_ORDER);
		builder.append("=");
		builder.append(order);
		builder.append("&");
		builder.append(PARAM_KEY_WHERE);
		builder.append("=");
		builder.append(where);

		return builder.toString();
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
		builder.append(this.userId);
		builder.append(this.secureKey);
		return builder.toString();
	}

	public String getIncentive() {
		return incentive;
	}

	public void setIncentive(String incentive) {
		this.incentive = incentive;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

}
