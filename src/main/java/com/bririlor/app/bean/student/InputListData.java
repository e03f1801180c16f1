/*
 * Gson target for a form response: the field definitions in inputs and their stored values in
 * values.
 */
package com.bririlor.app.bean.student;

import java.util.List;

public class InputListData extends BaseData {
	private List<InputEntity> inputs;
	private List<ValueEntity> values;

	public List<InputEntity> getInputs() {
		return inputs;
	}

	public List<ValueEntity> getValues() {
		return values;
	}
}
