/*
 * Builds a 0200 request through JPOSMessageFactory, packs it, parses the bytes back
 * and prints the message (masked, as toString() gives it) and its approved response.
 *
 * Run from the project's root:
 *   mvn -B -q -DskipTests package dependency:copy-dependencies
 *   java -cp "target/classes:target/dependency/*" example/Example.java
 */
import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.jpos.JPOSMessageFactory;

import java.util.Map;

import org.jpos.iso.packager.ISO87APackager;

public class Example {
	public static void main(String[] args) throws Exception {
		// response codes: approved, format error, system malfunction, MAC error
		JPOSMessageFactory factory = new JPOSMessageFactory("00", "30", "96", "88", new ISO87APackager());
		factory.setEchoFields(new int[] { 3, 4, 11, 41 });
		factory.setGeneratedFields(Map.of("0.10", new int[] { 7 }));

		ISO8583Message request = factory.create("0200");
		request.setValue(2, "4571999912345678");
		request.setValue(3, "000000");
		request.setValue(4, "000000001500");
		request.setValue(11, "000123");
		request.setValue(35, "4571999912345678=2512201000001234");
		request.setValue(41, "TERM0001");

		byte[] bytes = request.pack();
		ISO8583Message parsed = factory.create(bytes);
		System.out.println("Request, " + bytes.length + " bytes packed, parsed back:");
		System.out.println(parsed);
		System.out.println("Approved response:");
		System.out.println(factory.createApprovedResponse(parsed));
	}
}
