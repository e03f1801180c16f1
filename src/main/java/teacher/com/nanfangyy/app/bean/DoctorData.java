/*
 * Reply body of the doctor list request: one page's doctorList, with the result code, message and
 * total count reached through BaseData getters.
 */
package teacher.com.nanfangyy.app.bean;

import java.util.List;

import com.bririlor.app.bean.student.BaseData;

/**
 * 学员列表
 */
public class DoctorData extends BaseData {
	private List<DoctorEntity> doctorList;

	public List<DoctorEntity> getDoctorList() {
		return doctorList;
	}
}
