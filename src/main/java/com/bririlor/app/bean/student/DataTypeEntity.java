/*
 * Serializable tab configuration that can be passed through an Intent or Bundle.
 */
package com.bririlor.app.bean.student;

import java.io.Serializable;

/**
 * tab配置
 */
public class DataTypeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
