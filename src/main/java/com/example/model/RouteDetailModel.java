/*
 * Holds one route found for a chosen origin and destination as a plain bean whose values are all
 * strings, so distances, times and price keep whatever text they were set with. Setters store
 * their argument without conversion or checks, and null is accepted. The fields fall into groups:
 * origin, boarding stop, alighting stop, destination, and the line with its fare. Readers get the
 * text back unchanged through the getters and parse it where needed.
 */
package com.example.model;

/**
 * 按起终点查到的线路：出发地、上车点、下车点、目的地及步行距离，线路与票价
 */
public class RouteDetailModel {
	/**
	 * The origin group: its name, the walking distance as text, and a coordinate string, stored
	 * exactly as supplied.
	 */
	private String originname;
	private String origindistance;
	private String originxy;
	/**
	 * The boarding stop group: name, coordinate string and time, each kept as a separate string.
	 */
	private String startname;
	private String startxy;
	private String starttime;
	/**
	 * The alighting stop group mirrors the boarding stop, with a name, a coordinate string and a
	 * time.
	 */
	private String endname;
	private String endxy;
	private String endtime;
	/**
	 * The destination group mirrors the origin group, with a name, a distance and a coordinate
	 * string.
	 */
	private String destinationname;
	private String destinationdistance;
	private String destinationxy;
	/**
	 * Line identity and state, followed by qdzbm, zdzbm, qdzmc and zdzmc as they stand.
	 */
	private String lineid;
	private String linestate;
	private String qdzbm;
	private String zdzbm;
	private String qdzmc;
	private String zdzmc;
	/**
	 * Line name, price, dcyxsj and yzmseats, all text; price is not parsed into a number anywhere
	 * in this class.
	 */
	private String linename;
	private String price;
	private String dcyxsj;
	private String yzmseats;

	public String getOriginname() {
		return originname;
	}

	public void setOriginname(String originname) {
		this.originname = originname;
	}

	public String getOrigindistance() {
		return origindistance;
	}

	public void setOrigindistance(String origindistance) {
		this.origindistance = origindistance;
	}

	public String getOriginxy() {
		return originxy;
	}

	public void setOriginxy(String originxy) {
		this.originxy = originxy;
	}

	public String getStartname() {
		return startname;
	}

	public void setStartname(String startname) {
		this.startname = startname;
	}

	public String getStartxy() {
		return startxy;
	}

	public void setStartxy(String startxy) {
		this.startxy = startxy;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndname() {
		return endname;
	}

	public void setEndname(String endname) {
		this.endname = endname;
	}

	public String getEndxy() {
		return endxy;
	}

	public void setEndxy(String endxy) {
		this.endxy = endxy;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getDestinationname() {
		return destinationname;
	}

	public void setDestinationname(String destinationname) {
		this.destinationname = destinationname;
	}

	public String getDestinationdistance() {
		return destinationdistance;
	}

	public void setDestinationdistance(String destinationdistance) {
		this.destinationdistance = destinationdistance;
	}

	public String getDestinationxy() {
		return destinationxy;
	}

	public void setDestinationxy(String destinationxy) {
		this.destinationxy = destinationxy;
	}

	public String getLineid() {
		return lineid;
	}

	public void setLineid(String lineid) {
		this.lineid = lineid;
	}

	public String getLinestate() {
		return linestate;
	}

	public void setLinestate(String linestate) {
		this.linestate = linestate;
	}

	public void setQdzbm(String qdzbm) {
		this.qdzbm = qdzbm;
	}

	public String getZdzbm() {
		return zdzbm;
	}

	public void setZdzbm(String zdzbm) {
		this.zdzbm = zdzbm;
	}

	public String getQdzmc() {
		return qdzmc;
	}

	public void setQdzmc(String qdzmc) {
		this.qdzmc = qdzmc;
	}

	public String getZdzmc() {
		return zdzmc;
	}

	public void setZdzmc(String zdzmc) {
		this.zdzmc = zdzmc;
	}

	public String getLinename() {
		return linename;
	}

	public void setLinename(String linename) {
		this.linename = linename;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setDcyxsj(String dcyxsj) {
		this.dcyxsj = dcyxsj;
	}

	public String getYzmseats() {
		return yzmseats;
	}

	public void setYzmseats(String yzmseats) {
		this.yzmseats = yzmseats;
	}
}
