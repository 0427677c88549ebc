/*
 * Interface whose nested Creator factory hands out a private member-less implementation; Creator
 * itself cannot be instantiated.
 */
package cn.mivaro.translator.ic;

public interface ICFile {

    public static class Creator {

        private Creator() {
        }

        public static ICFile newInstance() {
            return new ClientFile();
        }

        private static class ClientFile implements ICFile {
        }
    }
}
