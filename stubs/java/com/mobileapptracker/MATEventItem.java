// Stand-in for the MobileAppTracker SDK's MATEventItem: one item of a measured event.
package com.mobileapptracker;

public class MATEventItem {
	private final String m_item;
	private int m_quantity = 0;
	private double m_unitPrice = 0;
	private double m_revenue = 0;

	public MATEventItem(String item) {
		m_item = item;
	}

	public MATEventItem withQuantity(int quantity) {
		m_quantity = quantity;
		return this;
	}

	public MATEventItem withUnitPrice(double unitPrice) {
		m_unitPrice = unitPrice;
		return this;
	}

	public MATEventItem withRevenue(double revenue) {
		m_revenue = revenue;
		return this;
	}

	@Override
	public String toString() {
		return m_item + " x" + m_quantity + " @" + m_unitPrice + " =" + m_revenue;
	}
}
