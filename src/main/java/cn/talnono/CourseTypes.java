/*
 * Maps a numeric course type id to its display label; ids 1, 2 and 4 through 9 have labels, and 3
 * or any other id yields an empty string.
 */
package cn.talnono;

public class CourseTypes {

	public static String getCourseTypeName(int coursetypeid){
		String result = "";
		switch (coursetypeid){

			case 1:
				result = "标准班";
				break;
			case 2:
				result = "VIP班";
				break;

			case 4:
				result = "基础班";
				break;
			case 5:
				result = "考前串讲班";
				break;
			case 6:
				result = "无忧班";
				break;
			case 7:
				result = "直播课程";
				break;
			case 8:
				result = "考点精讲班";
				break;
			case 9:
				result = "习题精讲班";
				break;
		}
		return result;
	}
	
}
