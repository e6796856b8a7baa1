/*
 * Holds one catalog row plus an account list attached afterwards. The list is null until
 * setWeixins runs, and the setter keeps the caller's list itself rather than a copy.
 */
package org.vv.vo;

import java.util.ArrayList;

/**
 * A row of tb_catelog: root catalogs have pid 0. The home list fills weixins with a few of the
 * catalog's accounts.
 */
public class Catelog {
	private int id;
	private String name;
	private int pid;
	private ArrayList<Weixin> weixins;

	public Catelog(int id, String name, int pid) {
		this.id = id;
		this.name = name;
		this.pid = pid;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Weixin> getWeixins() {
		return weixins;
	}

	public void setWeixins(ArrayList<Weixin> weixins) {
		this.weixins = weixins;
	}
}
