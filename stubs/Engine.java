/**
 * Stand-in for the SMS billing service behind the purchase screens, which this machine cannot
 * reach.
 */
public class Engine {
}
