/*
 * Stand-in for the chat robot, an outside service that can't be reached here: it answers by
 * turning the message around, 我 and 你 swapped and a trailing question mark and 吗 dropped, so
 * "你好吗？" answers "我好！".
 */
package robot;

public class ChatRobot {

	public static String answer(String message) {
		String s = message.replaceAll("[?？]+$", "").replaceAll("吗$", "");
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			sb.append(c == '我' ? '你' : c == '你' ? '我' : c);
		}
		return sb.append("！").toString();
	}
}
