/*
 * Compiles regular expressions for double-quoted text, where a doubled quote stands for a literal
 * quote, and prints each pattern and whether its sample input matches in full.
 */
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestRg {
	   public static void main(String[] args) {
		     //可能为双引号
		     String s = "((\\\"([\\W|\\p{Print}&&[^\\\"]]+|\\\"\\\")+\\\")"
		     		+ "|[\\p{Alpha}&&[^\\\"]][\\p{Alnum}]*)";
		     
		     System.out.println(s);
		     Matcher m = Pattern.compile(s).matcher("\"abd\"");
		     System.out.println(m.matches());
		     // The && removes the quote from the class, so quotes can appear only as doubled
		     // pairs.
		     String rege = "(([\\W|\\p{Print}&&[^\\\"]]+|\\\"\\\")+)";
		     System.out.println(rege);
		     Matcher m2=Pattern.compile(rege).matcher("a.a_b\"\"AA");
		     System.out.println(m2.matches());
		     rege = "\\\"\\\"";
		     System.out.println(rege);
		     // matches() needs the whole input to match, so the trailing aa makes this print
		     // false.
		     Matcher m5=Pattern.compile(rege).matcher("\"\"aa");
		     System.out.println(m5.matches());
		   }
}
