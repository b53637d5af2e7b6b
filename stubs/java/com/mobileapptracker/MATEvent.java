// Stand-in for the MobileAppTracker SDK's MATEvent: a named event with revenue, currency and items.
package com.mobileapptracker;

import java.util.List;

public class MATEvent {
	private final String m_eventName;
	private List<MATEventItem> m_eventItems = null;
	private double m_revenue = 0;
	private String m_currencyCode = null;

	public MATEvent(String eventName) {
		m_eventName = eventName;
	}

	public MATEvent withEventItems(List<MATEventItem> eventItems) {
		m_eventItems = eventItems;
		return this;
	}

	public MATEvent withRevenue(double revenue) {
		m_revenue = revenue;
		return this;
	}

	public MATEvent withCurrencyCode(String currencyCode) {
		m_currencyCode = currencyCode;
		return this;
	}

	public String getEventName() {
		return m_eventName;
	}

	public List<MATEventItem> getEventItems() {
		return m_eventItems;
	}

	public double getRevenue() {
		return m_revenue;
	}

	public String getCurrencyCode() {
		return m_currencyCode;
	}
}
