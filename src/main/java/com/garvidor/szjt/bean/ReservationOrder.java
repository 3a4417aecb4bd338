/*
 * Models a booked taxi order whose server fields arrive through setters; the status enum and the
 * stamped times feed the derived checks. canEvaluation joins three tests: the status must be
 * SUCCESSS, there must be no evaluation id, and the reservation time must be under five days back.
 * The time tests reuse TaxiOrder's stamp helpers, so both order kinds share one parse and one
 * window.
 */
package com.garvidor.szjt.bean;

/***
 * 预约叫车订单; times are yyyyMMddHHmmss stamps.
 */
public class ReservationOrder {

	/** Server codes 0 to 3 in this order. */
	public enum Status {
		RESERVE_SUCCESSS, SUCCESSS, CANCELED, FAIL
	}

	private String ID;
	private String createTime;
	private String reservationTime;
	private String reservationType;
	private String fromAddress;
	private String toAddress;
	private Status status;
	private String driver;
	private String driverPhone;
	private String driverCard;
	private String communistPartyFlag;
	private String evaluationID;

	public boolean isSuccessOrder() {
		// Only SUCCESSS counts, so RESERVE_SUCCESSS and a null status both give false.
		return status == Status.SUCCESSS;
	}

	public boolean hasEvaluation() {
		// An empty id is treated the same as a missing one.
		return evaluationID != null && evaluationID.length() > 0;
	}

	/** Counted from the reserved ride time. */
	public boolean inFiveDays() {
		return TaxiOrder.inFiveDays(reservationTime);
	}

	public boolean canEvaluation() {
		// Example: a SUCCESSS order with no evaluation whose ride was three days ago can be rated,
		// but at six days it cannot. Unlike TaxiOrder there is no kind check.
		return isSuccessOrder() && !hasEvaluation() && inFiveDays();
	}

	public boolean isCommunistParty() {
		// Any value but "1", null included, gives false.
		return "1".equals(communistPartyFlag);
	}

	public String getShowCreateTime() {
		// A stamp that does not parse is shown as stored.
		return TaxiOrder.showTime(createTime);
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/** The ride time as "yyyy-MM-dd HH:mm", like the created time. */
	public String getReservationTime() {
		return TaxiOrder.showTime(reservationTime);
	}

	public void setReservationTime(String reservationTime) {
		this.reservationTime = reservationTime;
	}

	public void setReservationType(String reservationType) {
		this.reservationType = reservationType;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}

	public String getDriverCard() {
		return driverCard;
	}

	public void setDriverCard(String driverCard) {
		this.driverCard = driverCard;
	}

	public void setCommunistPartyFlag(String communistPartyFlag) {
		this.communistPartyFlag = communistPartyFlag;
	}

	public void setEvaluationID(String evaluationID) {
		this.evaluationID = evaluationID;
	}
}
