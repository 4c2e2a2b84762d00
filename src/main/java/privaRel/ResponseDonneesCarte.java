/*
 * Empty class that declares no fields or methods.
 */
package privaRel;

public class ResponseDonneesCarte {
}
