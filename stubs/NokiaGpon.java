/*
 * Stand-in for NokiaGpon.jar, the outside program that configures Nokia access nodes. It configures
 * nothing: it checks its arguments and prints one line, 0 or what is wrong.
 * Start: java -jar NokiaGpon.jar COMMAND COUNT NAME:value#NAME:value...
 */
import java.util.Arrays;

public class NokiaGpon {

    public static void main(String[] args) {
        if (!Arrays.asList("ADD_NK_VOICE", "ADD_NK_VOICE2", "DEL_NOKIA_VOICE", "DEL_NOKIA_VOICE2").contains(args[0])) {
            System.out.println("Unknown command " + args[0]);
            return;
        }
        for (String attribute : args[2].split("#")) {
            String[] nameValue = attribute.split(":", 2);
            if (nameValue.length < 2 || nameValue[1].isEmpty()) {
                System.out.println("Missing " + nameValue[0]);
                return;
            }
        }
        System.out.println("0");
    }
}
