package teacher.bririlor.app.fragment;

import com.bririlor.app.fragment.student.BaseFragment;

/**
 * 带教老师端Fragment基类
 */
public class BaseFragment_T extends BaseFragment {
}
