/*
 * Serializable flags saying whether save, delete and add actions are allowed; unset flags default
 * to false.
 */
package com.bririlor.app.bean.student;

import java.io.Serializable;

/**
 * 操作配置
 */
public class Option implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean save;// 保存
	private boolean del;// 删除
	private boolean add;// 新增

	public boolean isSave() {
		return save;
	}

	public boolean isDel() {
		return del;
	}

	public boolean isAdd() {
		return add;
	}
}
