// Replacement for the sibling recruitment base app's single choice question (type 1): one option is chosen, with an optional comment.
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

public class SingleChoiceQuestionStrategy implements IQuestionHandlerStrategy {
    public String getQuestionTypeName() { return "singleChoice"; }
}
