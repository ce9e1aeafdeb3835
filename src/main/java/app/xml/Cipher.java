/*
 * Reversible byte transform that XmlFiles applies to the serialized XML before writing and undoes
 * after reading; decrypt must exactly invert encrypt.
 */
package app.xml;

public interface Cipher {

	public byte[] encrypt(byte[] bytes);

	public byte[] decrypt(byte[] bytes);

}
