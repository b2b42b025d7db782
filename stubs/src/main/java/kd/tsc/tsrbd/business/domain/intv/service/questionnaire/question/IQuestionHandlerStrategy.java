// Replacement for the sibling recruitment base app's handling of one question type of a questionnaire.
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

public interface IQuestionHandlerStrategy {
    String getQuestionTypeName();
}
