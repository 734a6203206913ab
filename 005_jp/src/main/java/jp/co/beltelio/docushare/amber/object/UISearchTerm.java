package jp.co.beltelio.docushare.amber.object;

    /**
     * This class represents a search term.
     * And make accordance to UI/JS code.
     */
    class UISearchTerm {
        /**
         * The fields are public and unvalidated. They mirror the search-term fields used by the UI
         * and JavaScript code, with ligature being the connector to the next term.
         */
        public String prop;
        public String op;
        public String value;
        public String ligature;

        /**
         * Constructor
         * 
         * @param prop
         *        property
         * @param op
         *        operation
         * @param value
         *        value
         * @param ligature
         *        ligature
         *
         */
        public UISearchTerm(String prop, String op, String value, String ligature) {
            this.prop     = prop;
            this.op       = op;
            this.value    = value;
            this.ligature = ligature;
        }
    };
