/* Stand-in for an unnamed library callback type whose members nothing calls (CallbackHolder only holds it). */
package p;

public interface f_2 {
}
