/*
 * Models a user known only by name, who reports no roles, belongs to no role and fails every
 * credential check.
 */
package oracle.dbtools.standalone;

import oracle.dbtools.common.credentials.User;

/**
     * An external user
     */
    class ExternalUser implements User {

        private final String name;

        /**
         * Construct a basic user
         *
         * @param name the user
         */
        ExternalUser(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String[] getRoles() {
            // Returns null rather than an empty array, so callers must handle a missing role list.
            return null;
        }

        @Override
        public boolean isInRole(String role) {
            return false;
        }

        @Override
        public boolean validate(char[] credentials) {
            return false;
        }

		private static final long serialVersionUID = 2020807004745732275L;
    }
