/*
 * Maps one JSON object of a transcription result, holding a channel number and four text forms
 * (lexical, itn, maskedITN, display), to public fields. Jackson reads and writes each field under
 * its JsonProperty name. Each with-method sets one field and returns the same instance, so values
 * can be set in one chained expression.
 */
package org.evvora.autocaptions.batchapiresulttranscription;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * When writing JSON, null fields are left out and the remaining keys are written in the listed
 * order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "channel",
        "lexical",
        "itn",
        "maskedITN",
        "display"
})

public class CombinedRecognizedPhrase {

    @JsonProperty("channel")
    public Integer channel;
    @JsonProperty("lexical")
    public String lexical;
    @JsonProperty("itn")
    public String itn;
    @JsonProperty("maskedITN")
    public String maskedITN;
    @JsonProperty("display")
    public String display;

    public CombinedRecognizedPhrase() {
    }

    public CombinedRecognizedPhrase(Integer channel, String lexical, String itn, String maskedITN, String display) {
        super();
        this.channel = channel;
        this.lexical = lexical;
        this.itn = itn;
        this.maskedITN = maskedITN;
        this.display = display;
    }

    public CombinedRecognizedPhrase withChannel(Integer channel) {
        this.channel = channel;
        return this;
    }

    public CombinedRecognizedPhrase withDisplay(String display) {
        this.display = display;
        return this;
    }

    public CombinedRecognizedPhrase withItn(String itn) {
        this.itn = itn;
        return this;
    }

    public CombinedRecognizedPhrase withLexical(String lexical) {
        this.lexical = lexical;
        return this;
    }

    public CombinedRecognizedPhrase withMaskedITN(String maskedITN) {
        this.maskedITN = maskedITN;
        return this;
    }

}
