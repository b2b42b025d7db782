// Replacement for the sibling recruitment base app's free text question (type 2): the answer is a text.
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

public class SimpleAnswerQuestionStrategy implements IQuestionHandlerStrategy {
    public String getQuestionTypeName() { return "simpleAnswer"; }
}
