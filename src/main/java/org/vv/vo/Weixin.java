/*
 * An immutable value: the constructor sets all seven fields once. Only five fields have getters,
 * so oid and catelogId cannot be read outside the class.
 */
package org.vv.vo;

import java.io.Serializable;

/**
 * A row of tb_weixin, one public account. Passed between activities as the "weixin" extra.
 */
public class Weixin implements Serializable {
	/**
	 * A fixed serial version keeps a serialized instance readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String oid;
	private String id;
	private String intro;
	private String logo;
	private String code;
	private int catelogId;

	public Weixin(String name, String oid, String id, String intro, String logo, String code,
			int catelogId) {
		this.name = name;
		this.oid = oid;
		this.id = id;
		this.intro = intro;
		this.logo = logo;
		this.code = code;
		this.catelogId = catelogId;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getIntro() {
		return intro;
	}

	public String getLogo() {
		return logo;
	}

	public String getCode() {
		return code;
	}
}
