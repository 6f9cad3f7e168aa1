/**
 * Stand-in for the SMS billing service behind the purchase screens (states 101 and 102), which
 * this machine cannot reach. It sends nothing and answers every purchase as unpaid.
 */
public class Engine {
    /**
     * Asks for a purchase: 0 to 2 the items of state 102 (life, power, bomb), 3 the purchase of
     * state 101. True once it is paid.
     */
    public boolean pay(int purchase) {
        return false;
    }
}
