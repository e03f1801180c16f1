/*
 * One doctor from the list reply: the flow id passed on a tap, the name, schedule dates and status
 * text, and progress as a numeric string the list parses for its bar.
 */
package teacher.com.nanfangyy.app.bean;

/**
 * 学员
 */
public class DoctorEntity {
	private String doctorFlow;
	private String doctorName;
	private String schStartDate;
	private String schEndDate;
	private String schStatusDesc;
	private String progress;// 进度(数字)

	public String getDoctorFlow() {
		return doctorFlow;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public String getSchStartDate() {
		return schStartDate;
	}

	public String getSchEndDate() {
		return schEndDate;
	}

	public String getSchStatusDesc() {
		return schStatusDesc;
	}

	public String getProgress() {
		return progress;
	}
}
